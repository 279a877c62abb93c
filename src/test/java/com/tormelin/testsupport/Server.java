package com.tormelin.testsupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.extend.HttpHelper;

import bookserver.BookServer;

/**
 * The book server stand-in, started once for the test run.
 */
public final class Server {
    private static BookServer server;
    private static String url;

    private Server() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new BookServer(0);
            url = server.start();
        }
        // Tests with a server of their own point the settings at it (stopped since): back to this one.
        System.setProperty("tormelin.server.url", url);
        System.setProperty("tormelin.probe.address", url.substring("http://".length(), url.length() - 1));
    }

    /** The current session's user as the server answers it (1001, all its fields), asked off the main thread. */
    public static JSONObject profile() throws Exception {
        HttpHelper.Builder<String> b = HttpHelper.instance.newBuilder();
        b.responseClass = String.class;
        b.requestCode = 1001;
        java.util.concurrent.FutureTask<String> task = new java.util.concurrent.FutureTask<>(b::executeSync);
        new Thread(task).start();
        return JSON.parseObject(task.get());
    }
}
