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

    /**
     * 3903 the reading banner's task (TaskId): the task's books go to the shelf (bookPushShelf links);
     * an unknown task fails, and a task already done fails the second time.
     */
    public static final class BannerTask implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String taskId = call.param("TaskId");
            JSONObject task = ((JSONObject) BookServer.data("banner")).getJSONObject("tasks").getJSONObject(taskId == null ? "" : taskId);
            if (task == null) {
                return BookServer.fail(10001, "no such task");
            }
            if (!call.user.state("bannerTasksDone", java.util.HashSet<String>::new).add(taskId)) {
                return BookServer.fail(10002, "task already done");
            }
            JSONArray books = new JSONArray();
            for (Object link : task.getJSONArray("books")) {
                JSONObject push = new JSONObject();
                push.put("pushToShelf", link);
                books.add(push);
            }
            JSONObject reply = BookServer.fail(10000, task.getString("msg"));
            reply.put("bookPushShelf", books);
            return reply;
        }
    }

    /** 400262 books to recommend on leaving the reader (BookId): every other book of the catalogue. */
    public static final class ExitRecommend implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String current = call.param("BookId");
            JSONArray books = new JSONArray();
            for (Object o : (JSONArray) BookServer.data("books")) {
                JSONObject book = (JSONObject) o;
                String id = book.getString("bookId");
                if (id.equals(current)) {
                    continue;
                }
                JSONObject card = new JSONObject();
                card.put("bookId", Integer.parseInt(id));
                card.put("bookName", book.getString("bookName"));
                card.put("authorName", book.getString("author"));
                card.put("imgUrl", book.getString("img"));
                card.put("introduce", book.getString("introduce"));
                card.put("readOnlineHref", "ndaction:readonline(bookid=" + id + ")");
                card.put("bookDetailsHref", "tormelin://bookdetail?bookId=" + id);
                books.add(card);
            }
            JSONObject reply = BookServer.ok();
            reply.put("books", books);
            reply.put("sensorsData", "{\"module\":\"exit_read\"}");
            return reply;
        }
    }

    private static JSONObject data() {
        return (JSONObject) BookServer.data("readerpay");
    }

    /** Books whose limited free card the user claimed (202), with when it ends (ms). */
    public static java.util.Map<String, Long> freeCards(BookServer.Call call) {
        return call.user.state("limitFreeCards", java.util.HashMap::new);
    }

    /** Videos the user watched for the free card (5205 from the card's video link). */
    static int watchedForFreeCard(BookServer.Call call) {
        return AdHandlers.watched(call).getOrDefault("reader_free_card", 0);
    }

    /** The book is free to read for the user now (a claimed free card has not ended). */
    public static boolean freeCard(BookServer.Call call, String bookId) {
        Long end = freeCards(call).get(bookId);
        return end != null && end > System.currentTimeMillis();
    }

    /**
     * The shop a charged chapter's pay panel shows (in 1017's and 20002's "not enough coins"
     * replies): the data set's shop with the ways to pay, and the video free card of the book while
     * the user has not claimed it.
     */
    public static JSONObject shopScreen(BookServer.Call call, String bookId) {
        JSONObject screen = (JSONObject) data().getJSONObject("shopScreen").clone();
        screen.put("payInfoList", ((JSONObject) BookServer.data("recharge")).getJSONArray("payInfoList"));
        JSONArray modules = new JSONArray();
        modules.addAll(screen.getJSONArray("subscribeModuleList"));
        if (!freeCards(call).containsKey(bookId)) {
            JSONObject card = (JSONObject) data().getJSONObject("videoFreeCard").clone();
            card.put("watchedVideoCount", Math.min(watchedForFreeCard(call), card.getIntValue("videoCount")));
            card.put("freeReceive", watchedForFreeCard(call) >= card.getIntValue("videoCount"));
            JSONObject module = new JSONObject();
            module.put("style", 5);
            module.put("videoFreeCard", card);
            modules.add(0, module);
        }
        screen.put("subscribeModuleList", modules);
        return screen;
    }

    /** 200186 the buy-now offer of a chapter (bookId, chapterId): its price in coins now. */
    public static final class BuyNow implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject chapter = Books.chapter(Books.find(call.param("bookId")), call.param("chapterId"));
            if (chapter == null) {
                return BookServer.fail(10001, "no such chapter");
            }
            int price = chapter.getIntValue("price");
            JSONObject reply = BookServer.ok();
            reply.put("price", price);
            reply.put("btnText", String.format(data().getString("buyNowText"), price));
            return reply;
        }
    }

    /**
     * 202 claim the book's limited free card (bookid, type): granted once per book when its videos
     * are watched; the book's chapters are then free until the card ends.
     */
    public static final class LimitCardFree implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("bookid");
            JSONObject card = data().getJSONObject("videoFreeCard");
            if (Books.find(bookId) == null || card.getIntValue("cardType") != call.intParam("type", -1)) {
                return BookServer.fail(10001, "no such card");
            }
            if (freeCards(call).containsKey(bookId)) {
                return BookServer.fail(10002, "card already claimed");
            }
            if (watchedForFreeCard(call) < card.getIntValue("videoCount")) {
                return BookServer.fail(10003, "videos not watched");
            }
            long end = System.currentTimeMillis() + card.getLongValue("freeCardHours") * 3600_000L;
            freeCards(call).put(bookId, end);
            JSONObject reply = BookServer.ok();
            reply.put("endTime", end);
            return reply;
        }
    }
}
