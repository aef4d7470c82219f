/*
 * Factory methods for the cache thread pools. The forms without a ThreadFactory supply a daemon
 * ExecutorThreadFactory and then defer to the JDK's Executors.
 */
package com.galvavik.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Thread pools for the caches; without a factory the threads are daemons named "DataCache-n".
 */
public final class Executors {

    /**
     * Private so the class is used only through its static factories.
     */
    private Executors() {
    }

    public static ExecutorService newCachedThreadPool() {
        return newCachedThreadPool(new ExecutorThreadFactory("DataCache"));
    }

    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        return java.util.concurrent.Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * Housekeeping threads are named "DataCacheHouseKeeping-1", "-2" and so on, which keeps them
     * apart from the cached-pool threads.
     */
    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        return newScheduledThreadPool(corePoolSize, new ExecutorThreadFactory("DataCacheHouseKeeping"));
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
        return java.util.concurrent.Executors.newScheduledThreadPool(corePoolSize, threadFactory);
    }
}
