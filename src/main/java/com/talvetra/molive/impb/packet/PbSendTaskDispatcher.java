/*
 * Routes SendTask objects by their taskType into four worker channels. Each channel is a thread
 * that takes tasks from its own blocking queue, calls process, then calls success or failed. A
 * single shared instance holds the connection and the channels, and initIMJConnection must run
 * before any start call. put only accepts tasks after a start method has run and fails them
 * otherwise. Because a Thread can be started only once, every start builds fresh channels and
 * moves queued tasks into them; stop fails every queued task and ends the threads, while pause and
 * resume gate the threads through wait and notifyAll.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.debugger.Loger;
import com.talvetra.im.client.debugger.LogerFactory;
import com.talvetra.im.client.debugger.LogerFactoryImpl;
import com.talvetra.molive.impb.util.ImjThreadPool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * pb的发送任务
 */
public class PbSendTaskDispatcher {

    private static LogerFactory logerFactory = new LogerFactoryImpl();
    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static PbSendTaskDispatcher sTaskDispatcherInstance;

    private PbSendTaskDispatcher() {
        mStarting = false;
        mPausing = false;
        mInited = false;
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized PbSendTaskDispatcher getInstance() {
        if (sTaskDispatcherInstance == null) {
            sTaskDispatcherInstance = new PbSendTaskDispatcher();
        }
        return sTaskDispatcherInstance;
    }

    private AbsConnection mImJConnection = null;
    private Loger loger = logerFactory.newLoger(getClass().getSimpleName());

    /**
     * Stores the connection and builds unstarted channels bound to it; tasks given to putWithForce
     * after this call wait in the queues until a start method runs.
     */
    public void initIMJConnection(AbsConnection connection) {
        mImJConnection = connection;
        initDispatcher();
        mInited = true;
    }

    /** 耗时队列 * */
    private Channel mTimeConsumingChannel = null;
    /** 顺序队列 * */
    private Channel mNormalChannel = null;
    /** 并发队列，多线程并发 * */
    private Channel mAsyncChannel = null;
    /** 并发队列，没有暂停功能的多线程并发 * */
    private Channel mAsyncUnsupportedPauseChannel = null;
    /** 是否暂停队列,默认非暂停 * */
    private boolean mPausing = false;
    /** 是否正在启动队列 */
    private boolean mStarting = false;
    /** 是否初始化过 * */
    private boolean mInited = false;

    /** 初始化队列 * */
    private void initDispatcher() {
        // Only constructs the channels; their threads start in startChannels, which calls this
        // again to get fresh Thread objects.
        mTimeConsumingChannel = new Channel(mImJConnection);
        mNormalChannel = new Channel(mImJConnection);
        mAsyncChannel = new AysnChannel(mImJConnection);
        mAsyncUnsupportedPauseChannel = new FinesseChannel(mImJConnection);
    }

    /**
     * 不管是否启动，都会被加入队列
     * 
     * @param task
     */
    public void putWithForce(SendTask task) {
        // Skips the started check, so the task waits in its queue and runs after a later start;
        // before initIMJConnection, or for a type with no channel, the task fails at once.
        if (mInited) {
            // AsyncExpress goes to a pooled channel that honours pause, and FinesseExpress to a
            // pooled channel that ignores pause and fails tasks while disconnected. Both
            // Succession types go to single-thread channels that run tasks one at a time in queue
            // order.
            switch (task.taskType) {
                case AsyncExpress:
                    mAsyncChannel.putTask(task);
                    break;
                case Succession:
                    mNormalChannel.putTask(task);
                    break;
                case SuccessionLongtime:
                    mTimeConsumingChannel.putTask(task);
                    break;
                case FinesseExpress:
                    mAsyncUnsupportedPauseChannel.putTask(task);
                    break;
                default:
                    loger.w("tasktype not support");
                    task.failed();
            }
        } else {
            loger.w("dispather not inited");
            task.failed();
        }
    }

    /**
     * 将任务加入到队列的最后，如果dispatcher没有开启，则该sendtask会立即执行失败
     * 
     * @see #putWithForce(SendTask)
     * @param task
     */
    public synchronized void put(SendTask task) {
        // Before a start, the task is marked prepared and then failed here instead of being
        // queued; synchronized with start and stop so the check and the enqueue see one state.
        if (!mStarting) {
            task.prepared();
            task.failed();
            return;
        }
        putWithForce(task);
    }

    public boolean isStarted() {
        return mStarting;
    }

    /**
     * @return 暂停状态返回false;非暂停状态的开始返回true; 如果没有开启，返回false
     */
    public boolean isWorking() {
        // Example: after startDiapatherAndPasued, mStarting and mPausing are both true, so this
        // returns false until resumeDiapather.
        return !mPausing && mStarting;
    }

    /** 开启发送队列 */
    public synchronized void startDispather() {
        // Clearing the pause flag first makes startChannels start every channel running.
        mPausing = false;
        startChannels();
    }

    /** 开启发送队列并处于暂停状态 */
    public synchronized void startDiapatherAndPasued() {
        mPausing = true;
        startChannels();
    }

    private void startChannels() {
        // Without initIMJConnection there are no channels to replace or start.
        if (!mInited) {
            // 初始化
            throw new IllegalStateException("dispather not inited。@see #initIMJConnection(PbConnection)");
        }
        // A restart stops the current channels first, which fails their queued tasks;
        // stopDispatcher resets mPausing, so the requested pause state is saved and restored.
        if (mStarting) {
            // 正在开启，终止之前的流程
            boolean pausing = mPausing;
            stopDispatcher();
            mPausing = pausing;
        }
        // Tasks queued while not started are moved to the new channels.
        Channel oldTimeConsuming = mTimeConsumingChannel;
        Channel oldNormal = mNormalChannel;
        Channel oldAsync = mAsyncChannel;
        Channel oldAsyncUnsupportedPause = mAsyncUnsupportedPauseChannel;
        // New channels are needed because each old one is a Thread that may already have run and
        // cannot be started again.
        initDispatcher();
        // drainTo keeps the queue order of the moved tasks.
        oldTimeConsuming.mTaskQueue.drainTo(mTimeConsumingChannel.mTaskQueue);
        oldNormal.mTaskQueue.drainTo(mNormalChannel.mTaskQueue);
        oldAsync.mTaskQueue.drainTo(mAsyncChannel.mTaskQueue);
        oldAsyncUnsupportedPause.mTaskQueue.drainTo(mAsyncUnsupportedPauseChannel.mTaskQueue);
        // Each channel records the pause flag before its thread starts, so a paused start blocks
        // on the first task taken, except in FinesseChannel, whose checkPause does nothing.
        mTimeConsumingChannel.start(mPausing);
        mNormalChannel.start(mPausing);
        mAsyncChannel.start(mPausing);
        mAsyncUnsupportedPauseChannel.start(mPausing);
        mStarting = true;
    }

    /** 停止发送队列 */
    public synchronized void stopDispatcher() {
        // The channels are null only before initIMJConnection, so there is nothing to stop.
        if (mTimeConsumingChannel == null) {
            return;
        }
        loger.w("dispather stoped");
        // After this, put fails new tasks until a start method runs again; each queue is emptied
        // through failed callbacks before its thread is interrupted.
        mStarting = false;
        mPausing = false;
        mTimeConsumingChannel.discardAllTask();
        mTimeConsumingChannel.stopChannel();
        mAsyncChannel.discardAllTask();
        mAsyncChannel.stopChannel();
        mNormalChannel.discardAllTask();
        mNormalChannel.stopChannel();
        mAsyncUnsupportedPauseChannel.discardAllTask();
        mAsyncUnsupportedPauseChannel.stopChannel();
    }

    /** 暂停队列 */
    public synchronized void pauseDispatcher() {
        // Only a started, unpaused dispatcher can pause; otherwise it logs and leaves the state
        // alone.
        if (mPausing || !mStarting) {
            loger.w("pauseDispatcher failed. current status -> mPausing=" + mPausing + ", mStarting=" + mStarting);
            return;
        }
        mPausing = true;
        // Channels only set a flag, and each thread blocks the next time it takes a task, so tasks
        // already handed to a thread pool keep running.
        mTimeConsumingChannel.pauseChannel();
        mAsyncChannel.pauseChannel();
        mNormalChannel.pauseChannel();
        mAsyncUnsupportedPauseChannel.pauseChannel();
    }

    /** 恢复发送队列 */
    public synchronized void resumeDiapather() {
        // If the dispatcher was never started or has been stopped, resuming starts the channels
        // unpaused, which throws IllegalStateException before initIMJConnection.
        mPausing = false;
        if (!mStarting) {
            startChannels();
        } else {
            mTimeConsumingChannel.resumeChannel();
            mAsyncChannel.resumeChannel();
            mNormalChannel.resumeChannel();
            mAsyncUnsupportedPauseChannel.resumeChannel();
        }
    }

    /** 通道对象 * */
    public static class Channel extends Thread {

        /** 消息队列 * */
        private BlockingQueue<SendTask> mTaskQueue = null;
        /** 当前IM链接 * */
        private AbsConnection mImjConnection = null;
        /** 是否允许发送 * */
        private boolean mStarting = true;
        /** 是否暂停线程的运行 * */
        private boolean mPausing = false;

        /**
         * Each channel owns a LinkedBlockingQueue with capacity Integer.MAX_VALUE, so putTask does
         * not wait for space.
         */
        public Channel(AbsConnection pmuConnection) {
            super();
            mTaskQueue = new LinkedBlockingQueue<SendTask>();
            mImjConnection = pmuConnection;
        }

        /** 将剩余的所有任务标记为失败 * */
        public void discardAllTask() {
            if (mTaskQueue != null) {// 退出此队列，将剩余的队列标示为失败
                SendTask t;
                // poll returns null once the queue is empty, so the loop ends without blocking.
                while ((t = mTaskQueue.poll()) != null) {
                    t.failed();
                }
            }
        }

        public synchronized void start(boolean onPause) {
            // The pause flag is set before the thread starts so run sees it on the first task;
            // super.start calls Thread.start directly, bypassing the override below.
            mPausing = onPause;
            super.start();
        }

        @Deprecated
        @Override
        public synchronized void start() {
            // Blocks the plain start so that callers must choose the initial pause state.
            throw new java.lang.IllegalAccessError("Please call #start(boolean)");
        }

        /** 将任务增加到队列中，如果增加发生异常，则立即调用{@link SendTask#failed()} */
        public void putTask(SendTask task) {
            try {
                // put on this queue only throws when the calling thread is interrupted; the task
                // is then failed instead of queued.
                mTaskQueue.put(task);
            } catch (InterruptedException e) {
                task.failed();
            }
        }

        /** 停止发送队列 */
        public void stopChannel() {
            // Clearing the flag ends the loop after the current pass. interrupt wakes a thread
            // blocked in take or wait, and resuming a paused channel also releases its monitor
            // wait.
            mStarting = false; // 关闭发送消息
            super.interrupt();
            if (mPausing) {
                resumeChannel();
            }
        }

        @Override
        public void run() {
            SendTask task = null;
            // A task taken during a pause is held until resume and then processed, or failed if
            // the wait is interrupted; an interrupt during take leaves task null, so nothing is
            // failed.
            while (mStarting) {
                task = null;
                try {
                    task = mTaskQueue.take();
                    checkPause();
                    processTask(task);
                } catch (InterruptedException e) {
                    if (task != null) {
                        task.failed();
                    }
                }
            }
        }

        protected void processTask(SendTask task) {
            // process reports whether the send worked, and exactly one of success or failed
            // follows, on this channel's thread.
            if (task.process(mImjConnection)) {
                task.success();
            } else {
                task.failed();
            }
        }

        protected synchronized void checkPause() throws InterruptedException {
            // Runs with the monitor held so that wait releases it until resumeChannel calls
            // notifyAll.
            if (mPausing) {
                wait();
            }
        }

        public synchronized void resumeChannel() {
            mPausing = false;
            notifyAll();
        }

        public boolean isPaused() {
            return mPausing;
        }

        public void pauseChannel() {
            // Only sets the flag; the thread blocks at its next checkPause, so a task already in
            // processTask finishes.
            mPausing = true;
        }
    }

    /**
     * 异步发送队列，通过线程池运行多个task
     * 
     * @see #mAsyncChannel
     */
    public static class AysnChannel extends Channel {

        /**
         * Tasks are taken on the channel thread as in the base class, but each one runs in this
         * channel's own pool, so several can be in flight at once and finish out of order.
         */
        public AysnChannel(AbsConnection pmuConnection) {
            super(pmuConnection);
            threadPool = new ImjThreadPool(5, 5);
            imJConnection = pmuConnection;
        }

        private ThreadPoolExecutor threadPool = null;
        private AbsConnection imJConnection = null;

        @Override
        public void run() {
            // When the take loop ends, the pool is shut down so it accepts no new work; tasks
            // already submitted still run.
            try {
                super.run();
            } finally {
                threadPool.shutdown();
            }
        }

        @Override
        protected void processTask(final SendTask task) {
            // Returns as soon as the task is submitted, so a pause in the base loop only stops new
            // submissions.
            threadPool.execute(new Runnable() {

                @Override
                public void run() {
                    if (task.process(imJConnection)) {
                        task.success();
                    } else {
                        task.failed();
                    }
                }
            });
        }
    }
    
    public static class FinesseChannel extends AysnChannel {
        private AbsConnection imJConnection = null;
        
        public FinesseChannel(AbsConnection pmuConnection) {
            super(pmuConnection);
            imJConnection = pmuConnection;
        }

        /**
         * Never waits, so pauseChannel does not hold back this channel's tasks.
         */
        @Override
        protected void checkPause() {
            // do nothing.
        }

        @Override
        protected void processTask(SendTask task) {
            // Connection state is checked when a task is taken, so tasks queued while offline fail
            // instead of waiting.
            if (imJConnection.isConnected()) {
                super.processTask(task);
            } else {
                task.failed();
            }
        }
    }

}
