package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/**
 * Book server stand-in: the recommend sheet's next book (152); the end of a book (145) and the
 * books to read next (147), from data/endbook.json.
 */
public final class MiscHandlers {
    private MiscHandlers() {
    }

    /** A store book as the recommend sheet shows it (ProtocolData.BookDto). */
    static JSONObject bookDto(JSONObject storeBook) {
        JSONObject book = new JSONObject(true);
        book.put("bookId", storeBook.getLongValue("bookId"));
        book.put("title", storeBook.getString("title"));
        book.put("img", storeBook.getString("img"));
        book.put("introduce", storeBook.getString("introduce"));
        book.put("chapterUrl", "books/" + storeBook.getLongValue("bookId") + ".txt");
        book.put("startReadingHref", storeBook.getString("href"));
        book.put("sensorsData", "{\"book_id\":\"" + storeBook.getLongValue("bookId") + "\"}");
        return book;
    }

    /**
     * 152 another book for the sheet: schemeId, channelId, listId, currentIndx (the store book shown,
     * by its place in the store's list); answers the next one, wrapping.
     */
    public static final class RecommendChange implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONArray books = StoreHandlers.store().getJSONArray("books");
            String index = call.param("currentIndx");
            int next = (index == null ? 0 : Integer.parseInt(index) + 1) % books.size();
            JSONObject changeInfo = new JSONObject(true);
            changeInfo.put("schemeId", call.param("schemeId"));
            changeInfo.put("channelId", call.param("channelId"));
            changeInfo.put("listId", call.param("listId"));
            changeInfo.put("currentIndx", next);
            JSONObject bookInfo = new JSONObject(true);
            JSONArray list = new JSONArray();
            list.add(bookDto(books.getJSONObject(next)));
            bookInfo.put("books", list);
            bookInfo.put("changeInfo", changeInfo);
            JSONObject reply = BookServer.ok();
            reply.put("bookInfo", bookInfo);
            return reply;
        }
    }

    static JSONObject endBook() {
        return (JSONObject) BookServer.data("endbook");
    }

    /**
     * 145 the end of book BookId: its remark and the channel of the books to read next; a book
     * whose series goes on answers changeBook (the next volume) instead. Unknown book: 10001.
     */
    public static final class EndInfo implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject book = bookId == null || !bookId.matches("\\d+") ? null : StoreHandlers.book(Long.parseLong(bookId));
            if (book == null) {
                return BookServer.fail(10001, "No such book");
            }
            JSONObject reply = BookServer.ok();
            Long next = endBook().getJSONObject("nextInSeries").getLong(bookId);
            if (next != null) {
                reply.put("changeBook", bookDto(StoreHandlers.book(next)));
                return reply;
            }
            reply.put("bookRemark", endBook().getJSONObject("remarks").getString(bookId));
            reply.put("schemeId", StoreHandlers.store().getIntValue("schemeId"));
            reply.put("channel", endBook().getJSONObject("channel"));
            return reply;
        }
    }

    /** 147 books to read next after bookId: one H7 block of the other store books, one page. */
    public static final class EndRecommend implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("bookId");
            JSONArray books = new JSONArray();
            for (Object b : StoreHandlers.store().getJSONArray("books")) {
                if (!String.valueOf(((JSONObject) b).getLongValue("bookId")).equals(bookId)) {
                    books.add(b);
                }
            }
            JSONObject header = new JSONObject(true);
            header.put("style", "H7");
            header.put("title", endBook().getString("blockTitle"));
            JSONObject block = new JSONObject(true);
            block.put("header", header);
            block.put("books", books);
            JSONArray bookList = new JSONArray();
            bookList.add(block);
            JSONObject reply = BookServer.ok();
            reply.put("bookList", bookList);
            reply.put("pageIndex", 1);
            reply.put("hasMore", false);
            return reply;
        }
    }
}

