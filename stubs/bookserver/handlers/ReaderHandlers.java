package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;
import bookserver.Books;

/**
 * Book server stand-in: what the reader reads. Chapter lists (1016), a chapter's text (1017; a
 * charged chapter the user has not bought answers its price and first lines instead), the
 * author's word after a chapter (30010) and a chapter's paragraph comments (31002), from
 * data/books.json and data/reader.json.
 */
public final class ReaderHandlers {
    private ReaderHandlers() {
    }

    private static JSONObject extras() {
        return (JSONObject) BookServer.data("reader");
    }

    public static boolean locked(BookServer.Call call, String bookId, JSONObject chapter) {
        return chapter.getIntValue("price") > 0 && !PayHandlers.bought(call).contains(bookId + "/" + chapter.getString("chapterId"))
                && !ReaderPayHandlers.freeCard(call, bookId);
    }

    /** 1016 a page of a book's chapter list: BookId, PageIndex (from 1), PageSize. */
    public static final class ChapterList implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject book = Books.find(bookId);
            if (book == null) {
                return BookServer.fail(10001, "no such book");
            }
            JSONArray all = book.getJSONArray("chapters");
            int size = Math.max(1, call.intParam("PageSize", 100));
            int from = (Math.max(1, call.intParam("PageIndex", 1)) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                JSONObject chapter = all.getJSONObject(i);
                JSONObject item = new JSONObject(true);
                item.put("chapterId", chapter.getString("chapterId"));
                item.put("chapterName", chapter.getString("chapterName"));
                item.put("chapterIndex", i);
                item.put("price", chapter.getIntValue("price"));
                item.put("isCharge", locked(call, bookId, chapter));
                page.add(item);
            }
            JSONObject reply = BookServer.ok();
            reply.put("bookName", book.getString("bookName"));
            reply.put("total", all.size());
            reply.put("chapters", page);
            return reply;
        }
    }

    /** 1017 a chapter's text: BookId, ChapterId. Locked: resultState 10011 with forAmountNotEnough. */
    public static final class ChapterText implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject chapter = Books.chapter(Books.find(bookId), call.param("ChapterId"));
            if (chapter == null) {
                return BookServer.fail(10001, "no such chapter");
            }
            String text = chapter.getString("text");
            JSONObject reply;
            if (locked(call, bookId, chapter)) {
                reply = BookServer.fail(10011, "chapter not bought");
                JSONObject notEnough = new JSONObject(true);
                int firstLine = text.indexOf('\n');
                notEnough.put("fewLines", firstLine > 0 ? text.substring(0, firstLine) : text);
                notEnough.put("price", chapter.getIntValue("price"));
                notEnough.put("newShopScreen", ReaderPayHandlers.shopScreen(call, bookId));
                notEnough.put("speedDescription", ((JSONObject) BookServer.data("readerpay")).getJSONObject("speedDescription"));
                reply.put("forAmountNotEnough", notEnough);
            } else {
                reply = BookServer.ok();
                reply.put("text", text);
            }
            reply.put("chapterName", chapter.getString("chapterName"));
            String words = extras().getJSONObject("waterMarks").getString(bookId);
            if (words != null) {
                reply.put("waterMark", JSONObject.parseObject("{\"wordWaterMark\":{\"words\":" + JSONObject.toJSONString(words) + "}}"));
            }
            return reply;
        }
    }

    /** 30010 the author's word after a chapter: BookId, ChapterId (content empty when there is none). */
    public static final class AuthorWord implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject word = extras().getJSONObject("authorWords").getJSONObject(call.param("BookId") + "/" + call.param("ChapterId"));
            JSONObject reply = BookServer.ok();
            reply.put("authorName", word == null ? "" : word.getString("authorName"));
            reply.put("content", word == null ? "" : word.getString("content"));
            return reply;
        }
    }

    /** 31002 a chapter's paragraph comments: BookId, ChapterId → items (pIndex, count, hotComment). */
    public static final class ParaComments implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONArray items = extras().getJSONObject("paraComments").getJSONArray(call.param("BookId") + "/" + call.param("ChapterId"));
            JSONObject reply = BookServer.ok();
            reply.put("items", items == null ? new JSONArray() : items);
            return reply;
        }
    }
}
