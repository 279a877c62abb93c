/*
 * Runs RetrofitProcessor's get, post, upload and download calls, and DownloadHandler directly,
 * against a BookServer. The server is started before each test and stopped after it. Synchronous
 * calls return a SynResponseData whose code is checked, and their results or errors are read from
 * a Recorder. Asynchronous calls return null, and the test awaits the Recorder's latch instead.
 * @Config swaps in a plain Application for the app's own class.
 */
package com.tormelin.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.net.ResultCode;
import com.tormelin.net.app.NetInit;
import com.tormelin.net.poxy.ICallback;
import com.tormelin.net.poxy.IRequestCall;
import com.tormelin.net.poxy.SynResponseData;
import com.tormelin.net.retrofit.callback.IDownSuccess;
import com.tormelin.net.retrofit.callback.ILoad;
import com.tormelin.net.retrofit.download.DownloadHandler;
import com.tormelin.net.utils.ConnectException;
import com.tormelin.netprotocol.netreader.NetWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RetrofitProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh server and processor.
     */
    private final BookServer server = new BookServer(0);
    private final RetrofitProcessor processor = new RetrofitProcessor();

    @Before
    public void setUp() throws Exception {
        server.start();
        NetWriter.setSessionID("retrofit-test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects what an ICallback hears. */
    static class Recorder<T> implements ICallback<T> {
        /**
         * One count: the latch opens at the first onSuccess or onFailure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Each entry is {loaded, total} as passed to onLoading.
         */
        final List<long[]> progress = new ArrayList<>();
        T result;
        Throwable error;

        public void onSuccess(T r) { result = r; done.countDown(); }
        public void onFailure(Throwable e) { error = e; done.countDown(); }
        public void onLoading(long loaded, long total) { progress.add(new long[]{loaded, total}); }
        public void onRequestStart(IRequestCall call) { }
        public void onRequestEnd(IRequestCall call) { }
    }

    @Test
    public void getPostAndUploadReachTheServer() throws Exception {
        Recorder<String> get = new Recorder<>();
        // With the fourth argument true the call answers synchronously and returns its data; the
        // asynchronous test passes false and gets null.
        SynResponseData data = processor.get(new NetWriter().url(1001), null, null, true, get, null, null);
        assertEquals(ResultCode.OK_0.getCode(), data.code);
        assertEquals("Wren", JSON.parseObject(get.result).getString("nickName"));

        HashMap<String, Object> form = new HashMap<>();
        form.put("OriginText", "ninety years");
        form.put("FeedBack", "typo");
        Recorder<String> post = new Recorder<>();
        processor.post(new NetWriter().append("BookId", "41001").url(8101), null, form, true, post, null, null);
        // The server starts fresh for this test, so this first report has id 1 and the upload
        // below has id 2.
        assertEquals(1, JSON.parseObject(post.result).getIntValue("reportId"));

        File shot = folder.newFile("shot.png");
        // 1234 zero bytes; the server echoes the attachment size, which must equal this length.
        Files.write(shot.toPath(), new byte[1234]);
        Recorder<String> upload = new Recorder<>();
        processor.upload(new NetWriter().append("BookId", "41001").url(8101), null, form, true, null, shot, upload, null, null);
        JSONObject reply = JSON.parseObject(upload.result);
        assertEquals(2, reply.getIntValue("reportId"));
        assertEquals(1234, reply.getIntValue("attachmentSize"));
    }

    @Test
    public void asyncGetAnswersThroughTheCallback() throws Exception {
        Recorder<String> get = new Recorder<>();
        assertNull(processor.get(new NetWriter().url(1001), null, null, false, get, null, null));
        assertTrue(get.done.await(5, TimeUnit.SECONDS));
        assertEquals(10000, JSON.parseObject(get.result).getIntValue("resultState"));
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        File target = new File(folder.getRoot(), "books/41001.txt");
        List<long[]> progress = new ArrayList<>();
        String[] saved = new String[1];
        ILoad load = (loaded, total) -> progress.add(new long[]{loaded, total});
        IDownSuccess success = path -> saved[0] = path;
        // The target's books directory is never made by the test, so the download itself must
        // create it before writing.
        SynResponseData data = new DownloadHandler(null, null, NetInit.getBaseUrl() + "books/41001.txt", null, load, success, null,
                target.getPath(), true, false, RestCreator.Companion.getRestService()).download();

        assertEquals(ResultCode.OK_0.getCode(), data.code);
        assertEquals(target.getPath(), saved[0]);
        String text = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(text.startsWith("Chapter 1 The Last Lamp"));
        // Only chapter 1 is in the file; chapter 2 must not be.
        assertFalse(text.contains("Chapter 2 The Inspector"));
        // The last progress call must report the whole file as both loaded and total.
        long[] last = progress.get(progress.size() - 1);
        assertEquals(target.length(), last[0]);
        assertEquals(target.length(), last[1]);
    }

    @Test
    public void asyncDownloadThroughTheProcessor() throws Exception {
        File target = new File(folder.getRoot(), "41002.txt");
        Recorder<Object> download = new Recorder<>();
        // With the fourth argument false, downLoad answers through the Recorder, and the last
        // progress entry must equal the file size.
        processor.downLoad(NetInit.getBaseUrl() + "books/41002.txt", null, target.getPath(), false, false, download, null, null);
        assertTrue(download.done.await(5, TimeUnit.SECONDS));
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").startsWith("Chapter 1 Stopped at Noon"));
        assertEquals(target.length(), download.progress.get(download.progress.size() - 1)[0]);
    }

    @Test
    public void aRelativeUrlOverANewClientReachesTheServer() throws Exception {
        File target = new File(folder.getRoot(), "41002.txt");
        // Unlike the asynchronous test, the URL here is relative and the fifth argument is true;
        // the file must still arrive.
        SynResponseData data = processor.downLoad("books/41002.txt", null, target.getPath(), true, true, new Recorder<>(), null, null);
        assertEquals(ResultCode.OK_0.getCode(), data.code);
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").startsWith("Chapter 1 Stopped at Noon"));
    }

    @Test
    public void httpErrorReachesOnFailure() {
        Recorder<String> get = new Recorder<>();
        // Request id 99999 has no route on the server. The synchronous result carries UNKNOWN, and
        // the callback gets a ConnectException holding the HTTP status 404.
        SynResponseData data = processor.get(new NetWriter().url(99999), null, null, true, get, null, null);
        assertEquals(ResultCode.UNKNOWN.getCode(), data.code);
        assertEquals(404, ((ConnectException) get.error).code);
    }
}
