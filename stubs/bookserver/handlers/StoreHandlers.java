package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/**
 * Book server stand-in: the book store (data/store.json): its channels (140) and the channel
 * pages 141 (blocks, paged by block), 143 (blocks) and 144 (books, paged).
 */
public final class StoreHandlers {
    private StoreHandlers() {
    }

    static JSONObject store() {
        return (JSONObject) BookServer.data("store");
    }

    /** The store book as the app shows it (ProtocolData.BookInfoViewDto). */
    static JSONObject book(long bookId) {
        for (Object b : store().getJSONArray("books")) {
            if (((JSONObject) b).getLongValue("bookId") == bookId) {
                return (JSONObject) b;
            }
        }
        return null;
    }

    /** A block with its book ids replaced by the books (ProtocolData.BookListViewDto). */
    static JSONObject block(JSONObject data) {
        JSONObject block = new JSONObject(true);
        block.put("header", data.getJSONObject("header"));
        JSONArray books = new JSONArray();
        for (Object id : data.getJSONArray("books")) {
            books.add(book(((Number) id).longValue()));
        }
        block.put("books", books);
        return block;
    }

    static JSONObject page(BookServer.Call call) {
        JSONObject pages = store().getJSONObject("pages");
        return pages.getJSONObject(String.valueOf(call.intParam("channelId", 0)));
    }

    /** 140 channels: schemeId and the channels (ProtocolData.Response140). */
    public static final class Channels implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("schemeId", store().getIntValue("schemeId"));
            reply.put("channels", store().getJSONArray("channels"));
            return reply;
        }
    }

    /** 141 styled channel page: channelId, pageindex (from 1); VIP row on the first page. */
    public static final class StyledPage implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject page = page(call);
            if (page == null || !page.containsKey("blockPages")) {
                return BookServer.fail(10001, "no such channel");
            }
            JSONArray blockPages = page.getJSONArray("blockPages");
            int index = call.intParam("pageindex", 1);
            if (index < 1 || index > blockPages.size()) {
                return BookServer.fail(10002, "no such page");
            }
            JSONObject reply = BookServer.ok();
            reply.put("nextUpdateTimeSpan", page.getIntValue("nextUpdateTimeSpan"));
            if (index == 1) {
                reply.put("vip", page.getJSONObject("vip"));
            }
            JSONArray blocks = new JSONArray();
            for (Object b : blockPages.getJSONArray(index - 1)) {
                blocks.add(block((JSONObject) b));
            }
            reply.put("bookList", blocks);
            reply.put("pageIndex", index);
            reply.put("hasMore", index < blockPages.size());
            return reply;
        }
    }

    /** 143 pull-to-refresh channel page: channelId; its blocks. */
    public static final class RefreshPage implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject page = page(call);
            if (page == null || !page.containsKey("blocks")) {
                return BookServer.fail(10001, "no such channel");
            }
            JSONObject reply = BookServer.ok();
            reply.put("nextUpdateTimeSpan", page.getIntValue("nextUpdateTimeSpan"));
            JSONArray blocks = new JSONArray();
            for (Object b : page.getJSONArray("blocks")) {
                blocks.add(block((JSONObject) b));
            }
            reply.put("bookList", blocks);
            return reply;
        }
    }

    /** 144 paged channel page: channelId, pageindex (from 1); pageSize books a page. */
    public static final class PagedPage implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject page = page(call);
            if (page == null || !page.containsKey("pageSize")) {
                return BookServer.fail(10001, "no such channel");
            }
            JSONArray ids = page.getJSONArray("books");
            int size = page.getIntValue("pageSize");
            int index = Math.max(1, call.intParam("pageindex", 1));
            JSONArray books = new JSONArray();
            for (int i = (index - 1) * size; i < Math.min(ids.size(), index * size); i++) {
                books.add(book(ids.getLongValue(i)));
            }
            JSONObject reply = BookServer.ok();
            reply.put("nextUpdateTimeSpan", page.getIntValue("nextUpdateTimeSpan"));
            reply.put("books", books);
            reply.put("pageIndex", index);
            reply.put("hasMore", index * size < ids.size());
            return reply;
        }
    }
}
