package com.tormelin.libutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pool.
 */
public class AppExecutors {
    public static final ExecutorService pool = Executors.newCachedThreadPool();
}
