package com.tormelin.testsupport;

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
}
