package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/** Book server stand-in: the reading page's banner. */
public final class ReaderMenuHandlers {
    private ReaderMenuHandlers() {
    }

    /** 3907 the reading banner (BookId): data/banner.json's banner, shown while its task is not done. */
    public static final class ReadingBanner implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject banner = ((JSONObject) BookServer.data("banner")).getJSONObject("banner");
            JSONObject reply = BookServer.ok();
            reply.putAll(banner);
            String task = banner.getString("taskId");
            reply.put("isShow", !call.user.state("bannerTasksDone", java.util.HashSet<String>::new).contains(task));
            return reply;
        }
    }
}
