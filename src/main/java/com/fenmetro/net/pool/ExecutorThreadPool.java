/*
 * Holds one cached thread pool, created when the enum class loads and shared by every getInstance
 * caller.
 */
package com.fenmetro.net.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ExecutorThreadPool {

    ;

    private static ExecutorService cachedThreadPool;

    static {
        cachedThreadPool = Executors.newCachedThreadPool();
    }

    public static ExecutorService getInstance() {
        return cachedThreadPool;
    }

}
