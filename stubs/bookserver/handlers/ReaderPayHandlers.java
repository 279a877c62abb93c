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
                card.put("readOnlineHref", "ndaction:readonline(bookid=" + id + "&chapterindex=1)");
                card.put("bookDetailsHref", "tormelin://bookdetail?bookId=" + id);
                books.add(card);
            }
            JSONObject reply = BookServer.ok();
            reply.put("books", books);
            reply.put("sensorsData", "{\"module\":\"exit_read\"}");
            return reply;
        }
    }
}
