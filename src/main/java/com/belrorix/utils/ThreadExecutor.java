/*
 * Runs tasks on one shared cached thread pool and keeps every Future, so shutdownAndCount can
 * report unfinished tasks.
 */
package com.belrorix.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadExecutor {
    private static final List futures = new ArrayList();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static Future submit(Runnable task) {
        Future future = pool.submit(task);
        futures.add(future);
        return future;
    }

    public static int shutdownAndCount() {
        int aliveCount = 0;
        for(Future future : (List<Future>) futures)
            if (!future.isDone()) aliveCount++;

        Log.e("ThreadExecutor", "Alive Thread: " + aliveCount);
        // shutdown lets running and queued tasks finish but rejects later submits.
        pool.shutdown();
        return aliveCount;
    }
}
