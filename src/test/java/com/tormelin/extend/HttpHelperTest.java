/*
 * Tests HttpHelper's request builder against an embedded BookServer restarted for each test on a
 * free port, with a fresh session id each time. Result records whatever the callbacks receive, and
 * idleUntil pumps the main looper until a callback has arrived. Tests cover main-thread delivery
 * of parsed replies, HTTP and parse errors, answering from a cached reply, saving replies for
 * HttpCacheHelper, cancelling on release, downloads with progress, and failure toasts.
 * Asynchronous tests use builder.request() with a callback; the rest use executeSync(), which
 * returns the response directly, or null on failure.
 */
package com.tormelin.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormelin.net.ResultCode;
import com.tormelin.net.app.NetInit;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Port 0 lets the server take any free port.
     */
    private final BookServer server = new BookServer(0);

    @Before
    public void setUp() throws Exception {
        server.start();
        // A unique session per test, so a balance changed by buyChapter in one test does not carry
        // into the next.
        NetWriter.setSessionID("helper-" + System.nanoTime());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Test callback that stores the parsed data or the error code and throwable and sets called
     * either way. Only onPulled records the thread, so delivery on the main thread can be checked.
     */
    static class Result<T> extends HttpCallback<T> {
        T data;
        int code;
        Throwable error;
        boolean called;
        Thread thread;

        Result() {
            super(0);
        }

        @Override
        public void onPulled(T data) {
            this.data = data;
            called = true;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(int code, Throwable error) {
            this.code = code;
            this.error = error;
            called = true;
        }
    }

    /**
     * Polls for up to 5 s, idling the main looper and sleeping 5 ms each pass. The final idle runs
     * anything posted after the condition turned true.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builder for the user-info request, code 1001 parsed as GetUserInfoResponse; callers add a
     * callback or cache options.
     */
    private static HttpHelper.Builder<ProtocolData.GetUserInfoResponse> userInfo(HttpHelper helper) {
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = helper.newBuilder();
        builder.responseClass = ProtocolData.GetUserInfoResponse.class;
        builder.requestCode = 1001;
        return builder;
    }

    /**
     * Synchronous purchase, request code 20002, for a chapter of book 41001;
     * useCacheAnswersFromTheLastGoodReply uses it to change the balance.
     */
    private static ProtocolData.BaseResponse buyChapter(String chapterId) {
        HttpHelper.Builder<ProtocolData.BaseResponse> buy = HttpHelper.instance.newBuilder();
        buy.responseClass = ProtocolData.BaseResponse.class;
        buy.requestCode = 20002;
        buy.setNetWriter(new NetWriter().append("BookId", "41001").append("ChapterId", chapterId));
        return buy.executeSync();
    }

    @Test
    public void protocolRequestDeliversTheParsedResponseOnTheMainThread() throws Exception {
        Result<ProtocolData.GetUserInfoResponse> result = new Result<>();
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = userInfo(HttpHelper.instance);
        builder.callback = result;
        builder.request();
        idleUntil(() -> result.called);

        assertEquals(10000, result.data.resultState);
        assertEquals("Wren", result.data.nickName);
        assertEquals(30, result.data.money);
        // The callback must run on the main looper's thread, not on the thread that did the
        // network call.
        assertEquals(Looper.getMainLooper().getThread(), result.thread);
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        Result<ProtocolData.BaseResponse> result = new Result<>();
        HttpHelper.Builder<ProtocolData.BaseResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        // A code the server does not handle: its 404 reaches onError as the code, with a non-null
        // throwable.
        builder.requestCode = 99999;
        builder.callback = result;
        builder.request();
        idleUntil(() -> result.called);

        assertNull(result.data);
        assertEquals(404, result.code);
        assertNotNull(result.error);
    }

    @Test
    public void unreadableReplyIsAParseError() throws Exception {
        HttpHelper.Builder<ProtocolData.BaseResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        // Setting url points the request at a plain text file, which cannot be parsed as a
        // protocol response and ends in ERROR_RESPONSE_PARSE.
        builder.url = NetInit.getBaseUrl() + "books/41001.txt";
        Result<ProtocolData.BaseResponse> result = new Result<>();
        builder.callback = result;
        builder.request();
        idleUntil(() -> result.called);
        assertEquals(ResultCode.ERROR_RESPONSE_PARSE.getCode(), result.code);
    }

    @Test
    public void useCacheAnswersFromTheLastGoodReply() {
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> first = userInfo(HttpHelper.instance);
        first.useCache = true;
        // Trace: the cached call sees 30 and stores that reply. Buying chapter 2 lowers the server
        // balance, yet a cached call still answers 30. An uncached call then sees the new 20, so
        // the purchase cost 10.
        assertEquals(30, first.executeSync().money);
        buyChapter("2");
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> cached = userInfo(HttpHelper.instance);
        cached.useCache = true;
        assertEquals(30, cached.executeSync().money);
        assertEquals(20, userInfo(HttpHelper.instance).executeSync().money);
    }

    @Test
    public void goodReplyIsSavedForTheCacheHelper() throws Exception {
        // The "cache" subfolder does not exist yet, so the save also has to create it.
        File file = new File(folder.getRoot(), "cache/1001");
        String[] readyPath = new String[1];
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = userInfo(HttpHelper.instance);
        builder.savePath = file.getPath();
        // Called with the path the good reply was saved to, which must equal savePath.
        builder.setDataReadyCallback((data, path) -> readyPath[0] = path);
        builder.executeSync();

        assertEquals(file.getPath(), readyPath[0]);
        HttpCacheHelper.Builder<ProtocolData.GetUserInfoResponse> cache = new HttpCacheHelper.Builder<>(0);
        cache.setResponseClass(ProtocolData.GetUserInfoResponse.class).cachePath = file.getPath();
        // HttpCacheHelper reads the saved file back into the same response type, so both sides
        // agree on the format.
        assertEquals("Wren", cache.load().nickName);
    }

    @Test
    public void releaseDropsTheCallback() throws Exception {
        // A private HttpHelper, so release cancels only this request and not ones made through the
        // shared instance.
        HttpHelper helper = new HttpHelper();
        Result<ProtocolData.GetUserInfoResponse> result = new Result<>();
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = userInfo(helper);
        builder.callback = result;
        HttpHelper.Request<ProtocolData.GetUserInfoResponse> request = builder.request();
        helper.release();
        // Waits for the network round trip and runs the main looper: a reply that was not dropped
        // would have reached the callback by then.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isCanceled());
        assertFalse(result.called);
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Exception {
        File target = new File(folder.getRoot(), "41002.txt");
        long[] last = new long[2];
        // Records the latest progress; after a finished download both values must equal the file's
        // size.
        Result<String> result = new Result<String>() {
            @Override
            public void onLoading(long current, long total) {
                last[0] = current;
                last[1] = total;
            }
        };
        HttpHelper.Builder<String> builder = HttpHelper.instance.newBuilder();
        builder.url = NetInit.getBaseUrl() + "books/41002.txt";
        builder.savePath = target.getPath();
        builder.isDownload = true;
        builder.callback = result;
        builder.request();
        idleUntil(() -> result.called);

        // For a download the delivered data is the path of the saved file.
        assertEquals(target.getPath(), result.data);
        assertEquals(target.length(), last[0]);
        assertEquals(target.length(), last[1]);
    }

    @Test
    public void failedRequestShowsATipUnlessSilent() throws Exception {
        // Both requests hit the unhandled code 99999 and executeSync returns null. With silent set
        // no toast is shown; without it, a toast carries the 404 code.
        NetInit.init(RuntimeEnvironment.getApplication());
        HttpHelper.Builder<ProtocolData.BaseResponse> silent = HttpHelper.instance.newBuilder();
        silent.requestCode = 99999;
        silent.silent = true;
        assertNull(silent.executeSync());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        HttpHelper.Builder<ProtocolData.BaseResponse> loud = HttpHelper.instance.newBuilder();
        loud.requestCode = 99999;
        assertNull(loud.executeSync());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Network request failed (404)", ShadowToast.getTextOfLatestToast());
    }
}
