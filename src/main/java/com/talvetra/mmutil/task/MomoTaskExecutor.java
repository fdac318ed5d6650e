package com.talvetra.mmutil.task;

public class MomoTaskExecutor {

    /**
     * A background task that its owner can cancel; once cancelled it stays cancelled.
     */
    public static abstract class Task {
        private volatile boolean cancelled;

        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean wasCancelled = cancelled;
            cancelled = true;
            return !wasCancelled;
        }
    }
}
