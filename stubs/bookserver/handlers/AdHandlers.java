package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;
import bookserver.Books;

/**
 * Book server stand-in: rewards for watched videos (1033 a chapter, 5205 a task) and a page's ad
 * list again (40037, from data/ads.json). The server takes the app's word that the video was
 * watched; the app reports only after the ad's reward.
 */
public final class AdHandlers {
    private AdHandlers() {
    }

    /**
     * 1033 BookId, ChapterId (AdmobID, adSdkType, adType): a charged chapter the user does not own
     * becomes theirs (rewardType "1", rewardChapterIds); a free or owned one gives nothing more
     * (rewardType "0"); an unknown chapter fails.
     */
    public static final class ChapterReward implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String bookId = call.param("BookId");
            JSONObject chapter = Books.chapter(Books.find(bookId), call.param("ChapterId"));
            if (chapter == null) {
                return BookServer.fail(10001, "no such chapter");
            }
            String chapterId = chapter.getString("chapterId");
            boolean unlocks = chapter.getIntValue("price") > 0 && PayHandlers.bought(call).add(bookId + "/" + chapterId);
            JSONObject reply = BookServer.ok();
            reply.put("rewardType", unlocks ? "1" : "0");
            reply.put("rewardChapterIds", unlocks ? chapterId : "");
            reply.put("errMsg", unlocks ? "Chapter unlocked" : "Nothing to unlock");
            return reply;
        }
    }

    /** Videos the user watched, by the modulename of their task link. */
    static java.util.Map<String, Integer> watched(BookServer.Call call) {
        return call.user.state("watchedVideos", java.util.HashMap::new);
    }

    /** 5205 a watched video for a task (the link's params, AdSdkType, AdType, adUnitId); counted per modulename. */
    public static final class TaskReward implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            if (call.param("adUnitId") == null) {
                return BookServer.fail(10001, "no ad unit");
            }
            watched(call).merge(String.valueOf(call.param("modulename")), 1, Integer::sum);
            JSONObject reply = BookServer.ok();
            reply.put("errMsg", "Reward received");
            return reply;
        }
    }

    /** 40037 AdUnitIds: the reward-video list to show next. */
    public static final class AdList implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.putAll(((JSONObject) BookServer.data("ads")).getJSONObject("rewardList"));
            return reply;
        }
    }
}
