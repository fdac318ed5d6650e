/*
 * Runs submitted tasks on one of four lazily built, fixed-size thread pools chosen by a type
 * constant. execute creates the matching pool on first use and hands the task to it through exec.
 * The pool fields are shared static state changed under the class lock, and shutting a pool down
 * nulls its field so the next execute of that type builds a fresh one. Each pool gets its own
 * MomoThreadFactory, which names and prioritises threads by type, and a RejectedHandler that only
 * logs refused tasks.
 */
package com.talvetra.mmutil.task;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mmutil.app.AppContext;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    public static final int TYPE_INNER = 1;
    public static final int TYPE_RIGHT_NOW = 2;
    public static final int TYPE_RIGHT_NOW_LOCAL = 3;
    public static final int TYPE_MESSAGE = 4;

    /**
     * Core and maximum sizes are set equal from these values, and with an unbounded queue a pool
     * never grows past them; extra tasks wait in the queue.
     */
    private static final int INNER_THREAD_SIZE = 2;
    private static final int RIGHT_NOW_THREAD_SIZE = 10;
    private static final int RIGHT_NOW_LOCAL_THREAD_SIZE = 3;
    private static final int MESSAGE_THREAD_SIZE = 1;
    /**
     * Idle time in DEFAULT_UNIT after which a thread exits; because every pool also allows core
     * threads to time out, an unused pool drains to zero threads.
     */
    private static final long DEFAULT_KEEP_ALIVE_TIME = 60L;
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;
    private static String TAG = "momo";
    /**
     * Each is null until the first execute of its type and again after a reset; getThreadPool
     * reads them without the class lock.
     */
    private static MomoThreadPoolExecutor innerPool, rightNowPool, localPool, messagePool;

    /**
     * A type matching none of the cases creates no pool, and the runnable is never run.
     */
    public static synchronized void execute(int type, Runnable runnable) {
        switch (type) {
            case ThreadUtils.TYPE_INNER:
                if (innerPool == null) {
                    innerPool = new MomoThreadPoolExecutor(
                            "inner",
                            INNER_THREAD_SIZE,
                            INNER_THREAD_SIZE,
                            DEFAULT_KEEP_ALIVE_TIME,
                            DEFAULT_UNIT,
                            new LinkedBlockingQueue<Runnable>(),
                            new MomoThreadFactory(type),
                            new RejectedHandler());
                    innerPool.allowCoreThreadTimeOut(true);
                }
                exec(innerPool, runnable);
                break;
            case ThreadUtils.TYPE_RIGHT_NOW:
                if (rightNowPool == null) {
                    // The names match only in the app's main process, which gets ten threads kept
                    // alive 120 seconds; any other process gets 10 / 2 = 5 threads with the
                    // 60-second default.
                    if (TextUtils.equals(AppContext.getPackageName(), AppContext.getCurrentProcessName())) {
                        rightNowPool = new MomoThreadPoolExecutor("main net", RIGHT_NOW_THREAD_SIZE,
                                RIGHT_NOW_THREAD_SIZE,
                                120L,
                                DEFAULT_UNIT,
                                new LinkedBlockingQueue<Runnable>(),
                                new MomoThreadFactory(type),
                                new RejectedHandler());
                        rightNowPool.allowCoreThreadTimeOut(true);
                    } else {
                        rightNowPool = new MomoThreadPoolExecutor("other net", RIGHT_NOW_THREAD_SIZE / 2,
                                RIGHT_NOW_THREAD_SIZE / 2,
                                DEFAULT_KEEP_ALIVE_TIME,
                                DEFAULT_UNIT,
                                new LinkedBlockingQueue<Runnable>(),
                                new MomoThreadFactory(type),
                                new RejectedHandler());
                        rightNowPool.allowCoreThreadTimeOut(true);
                    }
                }
                exec(rightNowPool, runnable);
                break;
            case ThreadUtils.TYPE_RIGHT_NOW_LOCAL:
                if (localPool == null) {
                    localPool = new MomoThreadPoolExecutor("local", RIGHT_NOW_LOCAL_THREAD_SIZE,
                            RIGHT_NOW_LOCAL_THREAD_SIZE,
                            DEFAULT_KEEP_ALIVE_TIME,
                            DEFAULT_UNIT,
                            new LinkedBlockingQueue<Runnable>(),
                            new MomoThreadFactory(type),
                            new RejectedHandler());
                    localPool.allowCoreThreadTimeOut(true);
                }
                exec(localPool, runnable);
                break;
            case ThreadUtils.TYPE_MESSAGE:
                if (messagePool == null) {
                    // One thread takes tasks from a FIFO queue, so message tasks run one at a time
                    // in submission order.
                    messagePool = new MomoThreadPoolExecutor("message", MESSAGE_THREAD_SIZE,
                            MESSAGE_THREAD_SIZE,
                            DEFAULT_KEEP_ALIVE_TIME,
                            DEFAULT_UNIT,
                            new LinkedBlockingQueue<Runnable>(),
                            new MomoThreadFactory(type),
                            new RejectedHandler());
                    messagePool.allowCoreThreadTimeOut(true);
                }
                exec(messagePool, runnable);
                break;
        }
    }

    /**
     * Hands the task to the pool, then in debuggable builds logs the pool name and its toString,
     * which reports pool state, size and task counts.
     */
    private static void exec(MomoThreadPoolExecutor momoThreadPoolExecutor, Runnable runnable) {
        momoThreadPoolExecutor.execute(runnable);
        if (AppContext.DEBUGGABLE) {
            MDLog.d(TAG, "[%s]:%s %s" + runnable, momoThreadPoolExecutor.getName(), momoThreadPoolExecutor.toString(), runnable.toString());
        }
    }

    @Nullable
    public static ThreadPoolExecutor getThreadPool(int Type) {
        switch (Type) {
            case ThreadUtils.TYPE_INNER:
                return innerPool;
            case ThreadUtils.TYPE_RIGHT_NOW:
                return rightNowPool;
            case ThreadUtils.TYPE_RIGHT_NOW_LOCAL:
                return localPool;
        }
        return null;
    }

    public static void onAppBackGround() {
    }

    public static void onAppForeground() {

    }

    /**
     * Later execute calls rebuild each of these pools on demand.
     */
    public static synchronized void shutDownAll() {
        MDLog.d(TAG, "execute");
        resetInnerPool();
        resetRightNowPool();
        resetLocalPool();
    }

    public static synchronized void shutDown(int TYPE) {
        switch (TYPE) {
            case ThreadUtils.TYPE_INNER:
                resetInnerPool();
                break;
            case ThreadUtils.TYPE_RIGHT_NOW:
                resetRightNowPool();
                break;
            case ThreadUtils.TYPE_RIGHT_NOW_LOCAL:
                resetLocalPool();
                break;
        }
    }

    private static void resetInnerPool() {
        if (innerPool != null) {
            try {
                // shutdownNow interrupts running tasks and discards queued ones; the finally block
                // nulls the field even if it throws, so the next execute still gets a new pool.
                innerPool.shutdownNow();
            } catch (Exception e) {
                //不处理
            } finally {
                innerPool = null;
            }
        }
    }

    private static void resetRightNowPool() {
        if (rightNowPool != null) {
            try {
                rightNowPool.shutdownNow();
            } catch (Exception e) {
                //不处理
            } finally {
                rightNowPool = null;
            }
        }
    }

    private static void resetLocalPool() {
        if (localPool != null) {
            try {
                localPool.shutdownNow();
            } catch (Exception e) {
                //不处理
            } finally {
                localPool = null;
            }
        }
    }

    public static class MomoThreadFactory implements ThreadFactory {
        /**
         * Starts at 1 per factory; since each pool is built with a new factory, numbering restarts
         * when a pool is rebuilt after shutdown.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);
        private int type;

        public MomoThreadFactory(int type) {
            this.type = type;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // For example, the third thread of a right-now pool is named "MMTask2 #3".
            String name = "MMTask" + type
                    + " #" + mCount.getAndIncrement();
            MDLog.i(TAG, "MomoThreadFactory -> newThread : %s", name);
            Thread t = new Thread(runnable, name);
            // Right-now and local threads get maximum priority; inner, message and any other type
            // get minimum.
            if (type != ThreadUtils.TYPE_RIGHT_NOW && type != ThreadUtils.TYPE_RIGHT_NOW_LOCAL) {
                t.setPriority(Thread.MIN_PRIORITY);
            } else {
                t.setPriority(Thread.MAX_PRIORITY);
            }
            return t;
        }
    }

    static class RejectedHandler implements RejectedExecutionHandler {

        private RejectedHandler() {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor e) {
            // Only logs; the rejected task is not run or retried.
            MDLog.e(TAG, "Task %s rejected from %s", runnable, e);
        }
    }

}
