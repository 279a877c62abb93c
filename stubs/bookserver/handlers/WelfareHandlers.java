package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import bookserver.BookServer;

/**
 * Book server stand-in: the welfare centre (5300-5307, 5231), the activity centre (5701), the VIP
 * screens (153-155) and interest tags (1038), from data/welfare.json. Each user's sign-ins (one a
 * day), task states (a reward is credited once, only from status 1), points and saved tags are kept.
 */
public final class WelfareHandlers {
    private WelfareHandlers() {
    }

    static final int STATUS_TODO = 0;
    static final int STATUS_CLAIMABLE = 1;
    static final int STATUS_DONE = 2;
    static final long AD_COOL_DOWN_MILLIS = 30_000;

    /** One user's welfare state. */
    static final class State {
        final Set<String> signedDays = new LinkedHashSet<>();
        final Map<Integer, Integer> taskStatus = new HashMap<>();
        final Map<Integer, Long> coolDownUntil = new HashMap<>();
        final Set<String> interestIds = new HashSet<>();
        int point;
    }

    static JSONObject data() {
        return (JSONObject) BookServer.data("welfare");
    }

    static State state(BookServer.Call call) {
        return call.user.state("welfare", () -> {
            State s = new State();
            for (Object t : data().getJSONObject("taskModule").getJSONArray("tasks")) {
                JSONObject task = (JSONObject) t;
                s.taskStatus.put(task.getIntValue("taskId"), task.getIntValue("taskStatus"));
            }
            JSONObject floating = data().getJSONObject("suspensionTask");
            s.taskStatus.put(floating.getIntValue("taskId"), floating.getIntValue("taskStatus"));
            s.point = data().getJSONObject("header").getIntValue("point");
            return s;
        });
    }

    static void credit(BookServer.Call call, int gifts) {
        call.user.profile.put("giftMoney", call.user.profile.getIntValue("giftMoney") + gifts);
    }

    static JSONObject reward(String title) {
        JSONObject r = new JSONObject(true);
        r.put("title", title);
        r.put("rewardText", title);
        r.put("img", "");
        r.put("rType", 0);
        return r;
    }

    static JSONObject header(BookServer.Call call) {
        JSONObject h = (JSONObject) data().getJSONObject("header").clone();
        h.put("coin", call.user.profile.getIntValue("money"));
        h.put("gift", call.user.profile.getIntValue("giftMoney"));
        h.put("point", state(call).point);
        h.put("countDownEndTime", System.currentTimeMillis() + h.getIntValue("pointExpireDays") * 86_400_000L);
        return h;
    }

    /** The sign-in module: a week of days, the first ones signed, today's button. */
    static JSONObject signInfo(BookServer.Call call) {
        JSONObject sign = data().getJSONObject("sign");
        JSONArray gifts = sign.getJSONArray("days");
        State s = state(call);
        boolean signedToday = s.signedDays.contains(LocalDate.now().toString());
        int signed = s.signedDays.size() % gifts.size();
        if (signedToday && signed == 0) signed = gifts.size();
        int today = signedToday ? signed - 1 : signed;
        JSONObject info = new JSONObject(true);
        info.put("signId", sign.getIntValue("signId"));
        info.put("hasSignToday", signedToday);
        info.put("title", signedToday ? "Signed in " + signed + " days" : "Sign in today for " + gifts.getIntValue(today) + " gifts");
        info.put("subTitle", "Missed a day? Make it up");
        info.put("hasReSign", true);
        JSONObject btn = new JSONObject(true);
        btn.put("btnType", signedToday ? 0 : 1);
        btn.put("btnTitle", signedToday ? "Signed in" : "Sign in");
        btn.put("btnSubTitle", signedToday ? "Come back tomorrow" : "");
        info.put("btnInfo", btn);
        JSONArray days = new JSONArray();
        for (int i = 0; i < gifts.size(); i++) {
            JSONObject day = new JSONObject(true);
            day.put("title", "Day " + (i + 1));
            day.put("isToday", i == today);
            day.put("hasSign", i < signed);
            JSONArray rewards = new JSONArray();
            rewards.add(reward("+" + gifts.getIntValue(i) + " gifts"));
            day.put("rewardList", rewards);
            days.add(day);
        }
        info.put("dateInfos", days);
        JSONObject makeUp = (JSONObject) sign.getJSONObject("makeUp").clone();
        makeUp.put("rewardList", new JSONArray(java.util.Collections.singletonList(reward("+5 gifts a day"))));
        makeUp.put("hasGet", false);
        info.put("signGetReward", makeUp);
        JSONObject full = (JSONObject) sign.getJSONObject("fullSign").clone();
        full.put("rewards", new JSONArray(java.util.Collections.singletonList(reward("+" + full.getIntValue("bonus") + " gifts"))));
        full.put("hasGet", signed == gifts.size());
        info.put("fullSignRewardInfo", full);
        info.put("taskId", sign.getIntValue("taskId"));
        info.put("taskType", sign.getIntValue("taskType"));
        info.put("sensorsData", "sign" + sign.getIntValue("signId"));
        return info;
    }

    static JSONObject task(BookServer.Call call, int taskId) {
        for (Object t : data().getJSONObject("taskModule").getJSONArray("tasks")) {
            if (((JSONObject) t).getIntValue("taskId") == taskId) return withState(call, (JSONObject) t);
        }
        JSONObject floating = data().getJSONObject("suspensionTask");
        return floating.getIntValue("taskId") == taskId ? withState(call, floating) : null;
    }

    static JSONObject withState(BookServer.Call call, JSONObject template) {
        JSONObject t = (JSONObject) template.clone();
        State s = state(call);
        int id = t.getIntValue("taskId");
        int status = s.taskStatus.getOrDefault(id, STATUS_TODO);
        t.put("taskStatus", status);
        if (status == STATUS_CLAIMABLE) {
            t.put("btnText", "Claim");
            t.put("btnNdaction", "");
        }
        if (status == STATUS_DONE) t.put("btnText", "Done");
        long wait = s.coolDownUntil.getOrDefault(id, 0L) - System.currentTimeMillis();
        if (wait > 0) {
            t.put("countDown", (int) (wait / 1000));
            t.put("hasCountDown", true);
            t.put("countDownEndTime", System.currentTimeMillis() + wait);
            t.put("countEndTime", System.currentTimeMillis() + wait);
        }
        return t;
    }

    static JSONObject module(int type, String sensors) {
        JSONObject m = new JSONObject(true);
        m.put("moduleType", type);
        m.put("sensorsData", sensors);
        return m;
    }

    /** 5300 the welfare centre page. */
    public static final class Page implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject d = data();
            JSONObject page = new JSONObject(true);
            page.put("header", header(call));
            page.put("navigators", d.getJSONArray("navigators"));
            page.put("watchVideoTaskNdaction", d.getString("watchVideoTaskNdaction"));
            JSONArray modules = new JSONArray();
            JSONObject sign = module(6102, "module_sign");
            sign.put("signInfo", signInfo(call));
            modules.add(sign);
            JSONObject banners = module(6104, "module_banner");
            banners.put("banners", d.getJSONArray("banners"));
            modules.add(banners);
            JSONObject tasks = module(6103, "module_tasks");
            tasks.put("title", d.getJSONObject("taskModule").getString("title"));
            tasks.put("num", d.getJSONObject("taskModule").getIntValue("num"));
            JSONArray list = new JSONArray();
            for (Object t : d.getJSONObject("taskModule").getJSONArray("tasks")) list.add(withState(call, (JSONObject) t));
            tasks.put("tasks", list);
            modules.add(tasks);
            JSONObject books = module(6201, "module_books");
            books.put("bookListViewDto", d.getJSONObject("bookList"));
            modules.add(books);
            page.put("modules", modules);
            JSONObject floating = withState(call, d.getJSONObject("suspensionTask"));
            if (floating.getIntValue("taskStatus") == STATUS_CLAIMABLE) page.put("waitClaimTask", floating);
            else if (floating.getIntValue("taskStatus") == STATUS_TODO) page.put("suspensionTask", floating);
            JSONObject reply = BookServer.ok();
            reply.put("data", page);
            return reply;
        }
    }

    /** 5301 the sign-in module. */
    public static final class DefaultSign implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("welfareCenterSignInfo", signInfo(call));
            return reply;
        }
    }

    /**
     * 5302 sign in: signId, checkType (1 only reads the module). Once a day: a second sign-in the
     * same day answers 10001. The day's gifts are credited.
     */
    public static final class SignIn implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject sign = data().getJSONObject("sign");
            if (call.intParam("signId", 0) != sign.getIntValue("signId")) {
                return BookServer.fail(10002, "no such sign-in");
            }
            JSONArray rewards = new JSONArray();
            if (call.intParam("checkType", 0) != 1) {
                State s = state(call);
                String today = LocalDate.now().toString();
                if (s.signedDays.contains(today)) {
                    return BookServer.fail(10001, "You have signed in today");
                }
                JSONArray gifts = sign.getJSONArray("days");
                int day = s.signedDays.size() % gifts.size();
                s.signedDays.add(today);
                credit(call, gifts.getIntValue(day));
                rewards.add(reward("+" + gifts.getIntValue(day) + " gifts"));
                if (day == gifts.size() - 1) {
                    int bonus = sign.getJSONObject("fullSign").getIntValue("bonus");
                    credit(call, bonus);
                    rewards.add(reward("+" + bonus + " gifts"));
                }
            }
            JSONObject reply = BookServer.ok();
            reply.put("welfareCenterSignInfo", signInfo(call));
            reply.put("checkInRewardList", rewards);
            return reply;
        }
    }

    /** 5303 the make-up rewards: got only once paid, and nothing is ever paid here. */
    public static final class MakeUp implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("extRewardData", signInfo(call).getJSONObject("signGetReward"));
            return reply;
        }
    }

    /** 5304 claim a task's reward: only at status 1, once; the gifts are credited. */
    public static final class ClaimTask implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            int taskId = call.intParam("taskId", 0);
            JSONObject task = task(call, taskId);
            if (task == null) {
                return BookServer.fail(10001, "no such task");
            }
            int status = task.getIntValue("taskStatus");
            if (status == STATUS_DONE) {
                return BookServer.fail(10003, "The reward was claimed already");
            }
            if (status != STATUS_CLAIMABLE) {
                return BookServer.fail(10002, "The task is not finished");
            }
            state(call).taskStatus.put(taskId, STATUS_DONE);
            int gifts = giftsOf(task);
            credit(call, gifts);
            JSONObject reply = BookServer.ok();
            JSONArray rewards = new JSONArray();
            rewards.add(reward("+" + gifts + " gifts"));
            reply.put("rewardInfoList", rewards);
            return reply;
        }
    }

    static int giftsOf(JSONObject task) {
        JSONArray rewards = task.getJSONArray("rewards");
        String text = rewards == null || rewards.isEmpty() ? task.getString("text") : rewards.getJSONObject(0).getString("rewardText");
        String digits = text == null ? "" : text.replaceAll("\\D+", " ").trim().split(" ")[0];
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** 5305 the header again. */
    public static final class Header implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("header", header(call));
            return reply;
        }
    }

    /**
     * 5307 a watch-ad task's step, claimed after the ad: taskId, taskType, dataType. Only watch-ad
     * tasks, and not during their cool-down; the step's gifts are credited and the cool-down starts.
     */
    public static final class StepClaim implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            int taskId = call.intParam("taskId", 0);
            JSONObject task = task(call, taskId);
            int style = task == null ? 0 : task.getIntValue("taskStyleType");
            boolean adTask = style == 6 || style == 7 || (task != null && task.getIntValue("taskId") == data().getJSONObject("suspensionTask").getIntValue("taskId"));
            if (!adTask || task.getIntValue("taskStatus") == STATUS_DONE) {
                return BookServer.fail(10001, "no watch-ad step for this task");
            }
            State s = state(call);
            if (s.coolDownUntil.getOrDefault(taskId, 0L) > System.currentTimeMillis()) {
                return BookServer.fail(10005, "Please wait before the next video");
            }
            s.coolDownUntil.put(taskId, System.currentTimeMillis() + AD_COOL_DOWN_MILLIS);
            int gifts = giftsOf(task);
            credit(call, gifts);
            JSONObject popup = new JSONObject(true);
            JSONArray rewards = new JSONArray();
            rewards.add(reward("+" + gifts + " gifts"));
            popup.put("rewards", rewards);
            JSONObject result = new JSONObject(true);
            result.put("taskId", taskId);
            result.put("taskType", task.getIntValue("taskType"));
            result.put("dataType", 2);
            result.put("rewardPopup", popup);
            JSONObject reply = BookServer.ok();
            reply.put("data", result);
            return reply;
        }
    }

    /**
     * 5231 a browse task's report: taskId (type 1 with complete 0/1 for a browse link). A completed
     * browse makes a browse task claimable.
     */
    public static final class BrowseReport implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            if ("1".equals(call.param("type")) && call.intParam("complete", 0) != 1) {
                return BookServer.fail(10004, "The page was not browsed long enough");
            }
            int taskId = call.intParam("taskId", 0);
            JSONObject task = task(call, taskId);
            if (task == null || task.getIntValue("taskType") != 121) {
                return BookServer.fail(10001, "no such browse task");
            }
            if (task.getIntValue("taskStatus") == STATUS_TODO) {
                state(call).taskStatus.put(taskId, STATUS_CLAIMABLE);
            }
            return BookServer.ok();
        }
    }

    static JSONArray page(JSONArray all, BookServer.Call call, int size) {
        int pi = Math.max(1, call.intParam("pi", 1));
        int ps = Math.max(1, call.intParam("ps", size));
        JSONArray items = new JSONArray();
        for (int i = (pi - 1) * ps; i < Math.min(all.size(), pi * ps); i++) items.add(all.get(i));
        return items;
    }

    /** 5701 a page of the activity centre: pi, ps. */
    public static final class Activities implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("items", page(data().getJSONArray("activities"), call, 20));
            return reply;
        }
    }

    /** 153 the VIP page for the user. */
    public static final class VipPage implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject vip = data().getJSONObject("vip");
            boolean isVip = call.user.profile.getBooleanValue("isVip");
            JSONObject reply = BookServer.ok();
            reply.put("title", vip.getString("title"));
            reply.put("isVip", isVip);
            reply.put("statusText", isVip ? vip.getString("memberText") : vip.getString("statusText"));
            reply.put("privileges", vip.getJSONArray("privileges"));
            reply.put("btnText", vip.getString("btnText"));
            reply.put("btnNdaction", vip.getString("btnNdaction"));
            return reply;
        }
    }

    /** 154 the VIP book list's tabs. */
    public static final class VipTabs implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("tabs", data().getJSONArray("vipTabs"));
            return reply;
        }
    }

    /** 155 a page of a VIP tab's books: tabid, pi, ps. */
    public static final class VipBooks implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONArray books = data().getJSONObject("vipBooks").getJSONArray(call.param("tabid"));
            if (books == null) {
                return BookServer.fail(10001, "no such tab");
            }
            JSONObject reply = BookServer.ok();
            reply.put("books", page(books, call, 10));
            return reply;
        }
    }

    /** 1038 interest tags: with cIDs, saves the chosen categories; without, the tags (chosen ones checked). */
    public static final class InterestTags implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            State s = state(call);
            String ids = call.param("cIDs");
            if (ids != null) {
                s.interestIds.clear();
                for (String id : ids.split(",")) {
                    if (!id.trim().isEmpty()) s.interestIds.add(id.trim());
                }
                return BookServer.ok();
            }
            JSONArray tags = new JSONArray();
            for (Object o : data().getJSONArray("interestTags")) {
                JSONObject tag = (JSONObject) ((JSONObject) o).clone();
                boolean checked = false;
                for (Object id : tag.getJSONArray("cIDs")) checked |= s.interestIds.contains(String.valueOf(id));
                tag.put("isChecked", checked);
                tags.add(tag);
            }
            JSONObject reply = BookServer.ok();
            reply.put("tags", tags);
            return reply;
        }
    }
}
