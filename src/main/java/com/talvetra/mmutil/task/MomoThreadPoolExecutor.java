/*
 * Thread pool that carries a display name on top of standard ThreadPoolExecutor behaviour; the
 * constructor passes every pool setting straight to the superclass and keeps the name only for
 * getName, which ThreadUtils uses to label its log output.
 */
package com.talvetra.mmutil.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MomoThreadPoolExecutor extends ThreadPoolExecutor {
    private String name;

    public MomoThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
