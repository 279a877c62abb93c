package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import bookserver.BookServer;

/** Book server stand-in: messages (3011) and share reports (3007). */
public final class PushHandlers {
    private PushHandlers() {
    }

    /**
     * 3011 messages: the messages of data/messages.json this session has not been given yet (each
     * once); a touid of "self" is the session's user. Counts the session's polls ("polls").
     */
    public static final class Messages implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            Set<Long> given = call.user.state("messagesGiven", HashSet::new);
            int[] polls = call.user.state("polls", () -> new int[1]);
            polls[0]++;
            JSONArray list = new JSONArray();
            for (Object m : (JSONArray) BookServer.data("messages")) {
                JSONObject message = (JSONObject) ((JSONObject) m).clone();
                if (!given.add(message.getLong("msgid"))) {
                    continue;
                }
                if ("self".equals(message.getString("touid"))) {
                    message.put("touid", call.user.profile.getLongValue("userId"));
                }
                list.add(message);
            }
            JSONObject reply = BookServer.ok();
            reply.put("msgList", list);
            return reply;
        }
    }

    /** 3007 share report: ShareTo, IsSuccess and any extra params, kept as the session's "shares". */
    public static final class ShareReport implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            if (call.param("ShareTo") == null) {
                return BookServer.fail(10001, "ShareTo missing");
            }
            JSONObject report = new JSONObject(true);
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!e.getKey().equals("actionid") && !e.getKey().equals("sessionid")) {
                    report.put(e.getKey(), e.getValue());
                }
            }
            JSONArray shares = call.user.state("shares", JSONArray::new);
            shares.add(report);
            JSONObject reply = BookServer.ok();
            reply.put("shareCount", shares.size());
            return reply;
        }
    }
}
