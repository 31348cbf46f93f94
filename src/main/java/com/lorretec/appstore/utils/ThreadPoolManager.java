/*
 * An eagerly created singleton wraps one cached thread pool that all callers share.
 */
package com.lorretec.appstore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private ExecutorService service;

    private static final ThreadPoolManager manager = new ThreadPoolManager();

    private ThreadPoolManager() {
        // A cached pool starts threads on demand and reuses idle ones, so tasks do not wait behind
        // each other.
        service = Executors.newCachedThreadPool();
    }

    public static ThreadPoolManager getInstance() {

        return manager;
    }

    public void addTask(Runnable task) {
        service.execute(task);
    }

    /**
     * Shutting this executor down affects every caller, since the singleton never creates another.
     */
    public ExecutorService getService() {
        return service;
    }
}
