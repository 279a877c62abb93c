package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/**
 * Book server stand-in: the recommend sheet's next book (152).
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
}
