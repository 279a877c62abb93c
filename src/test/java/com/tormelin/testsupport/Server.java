package com.tormelin.testsupport;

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
}
