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

    private Server() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new BookServer(0);
            server.start();
        }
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
