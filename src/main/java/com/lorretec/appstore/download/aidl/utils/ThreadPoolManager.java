/*
 * Wraps one cached thread pool in an eagerly created singleton. addTask hands each runnable to
 * that pool, which reuses idle threads and creates new ones without an upper limit.
 */
package com.lorretec.appstore.download.aidl.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用单例模式，将线程池进行封装
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager() {
        service = Executors.newCachedThreadPool();
    }

    public static ThreadPoolManager getInstance() {
        return manager;
    }

    /**
     * 添加任务
     */
    public void addTask(Runnable runnable) {
        service.execute(runnable);
    }

    public ExecutorService getService() {
        return service;
    }
}
