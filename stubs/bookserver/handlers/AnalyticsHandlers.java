package bookserver.handlers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import bookserver.BookServer;
import bookserver.UserState;

/**
 * Book server stand-in: the analytics server the app's analytics SDK posts its events to
 * ({@code POST /sa}, the URL the app's setting tormelin.analytics.url names).
 */
public final class AnalyticsHandlers {
    private AnalyticsHandlers() {
    }

    /**
     * One post of the SDK, as form fields: data_list, a JSON array of events (gzip=1: gzipped, then
     * base64), and crc. Each event is kept in the state of its user (the event's distinct_id) under
     * "events", in the order received. Answers how many it took.
     */
    public static JSONObject receive(Map<String, String> params, Function<String, UserState> users) throws IOException {
        byte[] data = params.get("data_list").getBytes(StandardCharsets.UTF_8);
        if ("1".equals(params.get("gzip"))) {
            data = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data))).readAllBytes();
        }
        JSONArray events = JSON.parseArray(new String(data, StandardCharsets.UTF_8));
        for (Object e : events) {
            UserState user = users.apply(((JSONObject) e).getString("distinct_id"));
            synchronized (user) {
                user.state("events", JSONArray::new).add(e);
            }
        }
        JSONObject reply = BookServer.ok();
        reply.put("received", events.size());
        return reply;
    }
}
