package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormelin.extend.HttpCallback;
import com.tormelin.net.utils.ConnectException;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportsTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AnalyticsManager.EventListener listener = (event, properties) -> {
        if (event.equals("LoadDataTime") || event.equals("NetworkError")) events.add(event + " " + properties);
    };

    {
        AnalyticsManager.getInstance().addEventListener(listener);
    }

    @After
    public void tearDown() {
        AnalyticsManager.getInstance().removeEventListener(listener);
    }

    @Test
    public void shareReportReachesTheServer() throws Exception {
        Server.start();
        ProtocolData.BaseResponse[] reply = new ProtocolData.BaseResponse[1];
        Analytics_3007.sendShareReport(2, Collections.<String, Object>singletonMap("BookId", "41001"),
                new HttpCallback<ProtocolData.BaseResponse>(0) {
                    @Override
                    public void onPulled(ProtocolData.BaseResponse data) {
                        reply[0] = data;
                    }

                    @Override
                    public void onError(int code, Throwable error) {
                    }
                });
        Run.until(() -> reply[0] != null, 5000);
        assertEquals(10000, reply[0].resultState);
    }

    @Test
    public void loadDurationIsReportedOncePerHelper() {
        LoadDataReportHelper helper = new LoadDataReportHelper(30001, 7);
        helper.reportLoadDuration();
        helper.markLoadStart();
        helper.reportLoadDuration();
        helper.markLoadStart();
        helper.reportLoadDuration();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("LoadDataTime") && events.get(0).contains("\"pageId\":\"30001\""));
    }

    @Test
    public void networkErrorIsReportedOnlyForProtocolUrls() throws Exception {
        NetWorkErrorProxy proxy = new NetWorkErrorProxy();
        proxy.onNetWorkError("http://127.0.0.1:8680/books/41001.txt", new ConnectException(404, "gone", null));
        proxy.onNetWorkError(null, null);
        proxy.onNetWorkError("http://127.0.0.1:8680/?actionid=3011&sessionid=s", new ConnectException(500, "down", null));
        assertEquals(1, events.size());
        JSONObject report = new JSONObject(events.get(0).substring("NetworkError ".length()));
        assertEquals("3011", report.getString("actionId"));
        assertEquals("500", report.getString("code"));
    }
}
