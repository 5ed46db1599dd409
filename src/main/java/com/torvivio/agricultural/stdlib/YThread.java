/*
 * Runs work in one of two places. The first is a shared cached thread pool that reuses idle
 * threads and creates new ones as needed. The second is the main thread, through a Handler bound
 * to the main looper.
 */
package com.torvivio.agricultural.stdlib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用线程，UI线程
 *
 */

public class YThread {
    //线程缓存
    private final static ExecutorService gsExecutorService = Executors.newCachedThreadPool();
    private final static Handler gsHandler = new Handler(Looper.getMainLooper());

    //开启线程池
    public final static void startThread(Runnable thread) {
        // submit returns a Future that is discarded, so an exception thrown by the task is held in
        // it rather than reported.
        gsExecutorService.submit(thread);
    }

    public final static void StartUIThread(Runnable runnable) {
        // The runnable is queued behind pending main-thread messages, even when called from the
        // main thread.
        gsHandler.post(runnable);
    }

}
