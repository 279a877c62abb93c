package bookserver.handlers;

import com.alibaba.fastjson.JSONObject;

import bookserver.BookServer;

/** Book server stand-in: the requests every start sends (user info, privacy choice, adjust id). */
public final class StartupHandlers {
    private StartupHandlers() {
    }

    /** 1001 user info / auto-login: the session's user (ProtocolData.GetUserInfoResponse). */
    public static final class UserInfo implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.putAll(call.user.profile);
            return reply;
        }
    }

    /** 40078 privacy choice: UserId, OperateType 2 agree / 1 refuse; the last choice is kept. */
    public static final class PrivacyChoice implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            int operate = call.intParam("OperateType", 0);
            if (operate != 1 && operate != 2) {
                return BookServer.fail(10001, "OperateType must be 1 or 2");
            }
            long userId = call.user.profile.getLongValue("userId");
            if (call.intParam("UserId", 0) != 0 && call.intParam("UserId", 0) != userId) {
                return BookServer.fail(10002, "UserId is not this session's user");
            }
            call.user.profile.put("privacyAgreed", operate == 2);
            return BookServer.ok();
        }
    }

    /** 8104 adjust id report: androidId, adjustId; kept with the user, with the number of reports. */
    public static final class AdjustId implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            String adjustId = call.param("adjustId");
            if (adjustId == null || adjustId.isEmpty()) {
                return BookServer.fail(10001, "adjustId missing");
            }
            call.user.profile.put("adjustId", adjustId);
            call.user.profile.put("androidId", call.param("androidId"));
            call.user.profile.put("adjustReports", call.user.profile.getIntValue("adjustReports") + 1);
            return BookServer.ok();
        }
    }

    /** 1036 update check: how the store's update is offered (data/update.json: 1 none, 2 immediate, 3 flexible). */
    public static final class UpdateCheck implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.put("updateMethod", ((JSONObject) BookServer.data("update")).getIntValue("updateMethod"));
            return reply;
        }
    }

    /** 70007 push badge: the user opened the app from a push; their unread push count is reset. */
    public static final class PushBadge implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            call.user.profile.put("unreadPush", 0);
            return BookServer.ok();
        }
    }

    /** 10021 splash ads: the app's own splash ads (data/splash.json). */
    public static final class SplashAds implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.putAll((JSONObject) BookServer.data("splash"));
            return reply;
        }
    }

    /**
     * 1204 personal centre: banners, and the VIP card for this user (data/personal.json: "vip"
     * with the user's vipEndTime as expireTime, else "join"), and for a user who is no VIP the
     * first top-up offer ("newCard").
     */
    public static final class Personal implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject data = (JSONObject) BookServer.data("personal");
            JSONObject reply = BookServer.ok();
            reply.put("banners", data.get("banners"));
            boolean vip = call.user.profile.getBooleanValue("isVip");
            JSONObject card = (JSONObject) data.getJSONObject(vip ? "vip" : "join").clone();
            if (vip) {
                card.put("expireTime", String.valueOf(call.user.profile.getLongValue("vipEndTime")));
            }
            reply.put("cardInfo", card);
            if (!vip) {
                // No payment completes here: a user who is no VIP is still offered the first top-up.
                reply.put("newCardInfo", data.get("newCard"));
            }
            return reply;
        }
    }

    /** 1301 languages (data/languages.json). */
    public static final class Languages implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject reply = BookServer.ok();
            reply.putAll((JSONObject) BookServer.data("languages"));
            return reply;
        }
    }
}
