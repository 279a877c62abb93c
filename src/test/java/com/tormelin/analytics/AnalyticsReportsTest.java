/*
 * Sends analytics reports to the test server and checks which events arrive there. The server
 * starts once for the class, and each test begins with a new analytics user. Results come back
 * asynchronously, either through a callback or as server-side events, so tests poll with Run.until
 * before asserting.
 */
package com.tormelin.analytics;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.extend.HttpCallback;
import com.tormelin.net.utils.ConnectException;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Before
    public void setUp() {
        Server.newAnalyticsUser();
    }

    @Test
    public void shareReportReachesTheServer() throws Exception {
        ProtocolData.BaseResponse[] reply = new ProtocolData.BaseResponse[1];
        // Sends share type 2 with a BookId parameter. The reply arrives in onPulled. onError
        // records nothing, so a failure shows up as the wait below timing out.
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
        // A report before any markLoadStart sends nothing. The first start and report pair sends
        // one event, and the second pair adds none, so exactly one LoadDataTime event is asserted
        // below.
        helper.reportLoadDuration();
        helper.markLoadStart();
        helper.reportLoadDuration();
        helper.markLoadStart();
        helper.reportLoadDuration();
        Run.until(() -> !Server.events("LoadDataTime").isEmpty(), 5000);
        assertEquals(1, Server.events("LoadDataTime").size());
        // The constructor's page id 30001 is reported as the string "30001".
        assertEquals("30001", Server.events("LoadDataTime").get(0).getString("pageId"));
    }

    @Test
    public void networkErrorIsReportedOnlyForProtocolUrls() throws Exception {
        NetWorkErrorProxy proxy = new NetWorkErrorProxy();
        // Neither the file URL without actionid nor the null URL and error is reported. Only the
        // URL with actionid=3011 yields a NetworkError, which carries "3011" and "500" as strings.
        proxy.onNetWorkError("http://127.0.0.1:8680/books/41001.txt", new ConnectException(404, "gone", null));
        proxy.onNetWorkError(null, null);
        proxy.onNetWorkError("http://127.0.0.1:8680/?actionid=3011&sessionid=s", new ConnectException(500, "down", null));
        Run.until(() -> !Server.events("NetworkError").isEmpty(), 5000);
        assertEquals(1, Server.events("NetworkError").size());
        JSONObject report = Server.events("NetworkError").get(0);
        assertEquals("3011", report.getString("actionId"));
        assertEquals("500", report.getString("code"));
    }
}
