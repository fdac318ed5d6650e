/*
 * Runs tasks on one of two static pools, each created lazily and chosen by opType. opType 1 uses 3
 * core threads with an unbounded queue, so it never grows past 3 threads even though its maximum
 * is 5. opTypes 2 and 3 share a pool that hands each task to an idle thread or starts a new one.
 * Any other opType drops the task silently.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ThreadPoolExecutor normalPool;
    private static ThreadPoolExecutor cachedPool;

    /**
     * Synchronized, so each pool is created only once even under concurrent first calls.
     */
    public synchronized static void execute(int opType, Runnable task) {
        switch (opType) {
            case 1:
                if (normalPool == null)
                    normalPool = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new DiscardPolicy());
                normalPool.execute(task);
                break;
            case 2:
            case 3:
                if (cachedPool == null)
                    cachedPool = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), new DiscardPolicy());
                cachedPool.execute(task);
        }
    }

    static class DiscardPolicy implements RejectedExecutionHandler {

        private DiscardPolicy() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    }
}
