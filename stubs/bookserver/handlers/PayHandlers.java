package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import bookserver.BookServer;
import bookserver.Books;

/** Book server stand-in: buying with coins and payment confirmation. Nothing is ever paid here. */
public final class PayHandlers {
    private PayHandlers() {
    }

    /** Chapters a user owns, as "bookId/chapterId". */
    public static Set<String> bought(BookServer.Call call) {
        return call.user.state("boughtChapters", HashSet::new);
    }

    /**
     * 20002 buy a chapter: BookId, ChapterId. A free or owned chapter costs nothing; otherwise its
     * price is taken from the user's coins, or 10011 "not enough coins" when they do not cover it.
     * ClientVipState is the client's claim and is not trusted.
     */
    public static final class BuyChapter implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject chapter = Books.chapter(Books.find(bookId), call.param("ChapterId"));
            if (chapter == null) {
                return BookServer.fail(10001, "no such chapter");
            }
            String key = bookId + "/" + chapter.getString("chapterId");
            int price = chapter.getIntValue("price");
            if (price > 0 && !bought(call).contains(key)) {
                if (!call.user.spend(price)) {
                    JSONObject reply = BookServer.fail(10011, "not enough coins");
                    reply.put("forAmountNotEnough", price);
                    reply.put("newShopScreen", ReaderPayHandlers.shopScreen(call, bookId));
                    return reply;
                }
                bought(call).add(key);
            }
            JSONObject reply = BookServer.ok();
            reply.put("bookId", bookId);
            reply.put("chapterId", chapter.getString("chapterId"));
            reply.put("money", call.user.profile.getIntValue("money"));
            reply.put("giftMoney", call.user.profile.getIntValue("giftMoney"));
            return reply;
        }
    }

    /** 200185 pay result confirmation: customData names an order; no order is ever paid. */
    public static final class PayConfirm implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("isSuc", false);
            reply.put("errMsg", "order " + call.param("customData") + " is not paid");
            return reply;
        }
    }
}
