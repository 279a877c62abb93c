package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;
import bookserver.Books;

/** Book server stand-in: the reader's purchases (whole book). Nothing is ever paid here. */
public final class ReaderPayHandlers {
    private ReaderPayHandlers() {
    }

    /**
     * 20011 buy a whole book: BookId. The price is the sum of the chapters the user does not own yet,
     * taken from coins and gift coins, or 10011 "not enough coins"; then every chapter is owned.
     */
    public static final class BuyFullBook implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject book = Books.find(bookId);
            if (book == null) {
                return BookServer.fail(10001, "no such book");
            }
            JSONArray chapters = book.getJSONArray("chapters");
            int price = 0;
            for (int i = 0; i < chapters.size(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                if (!PayHandlers.bought(call).contains(bookId + "/" + chapter.getString("chapterId"))) {
                    price += chapter.getIntValue("price");
                }
            }
            if (!call.user.spend(price)) {
                return BookServer.fail(10011, "not enough coins");
            }
            for (int i = 0; i < chapters.size(); i++) {
                PayHandlers.bought(call).add(bookId + "/" + chapters.getJSONObject(i).getString("chapterId"));
            }
            JSONObject bought = new JSONObject();
            bought.put("bookId", bookId);
            bought.put("bookName", book.getString("bookName"));
            JSONObject reply = BookServer.ok();
            reply.put("book", bought);
            reply.put("money", call.user.profile.getIntValue("money"));
            return reply;
        }
    }

    /** 1037 a browse task done (ExtraParam names it): no further pop, the unlock is complete. */
    public static final class BrowseTaskDone implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            return BookServer.ok();
        }
    }
}
