/*
 * Describes a host check that subclasses run in startCheck, reporting through the listener, which
 * stays null unless setCheckListener is called first; the task ID is only stored for callers.
 */
package com.talvetra.referee.base;

public abstract class BaseIPCheckTask {
    protected String mainHost;
    protected String testHost;
    /**
     * Never assigned here, so it reads 0 unless a subclass sets it.
     */
    protected int port;
    private String checkTaskID;

    protected OnIpCheckListener checkListener;

    public BaseIPCheckTask(String mainHost, String testHost) {
        this.mainHost = mainHost;
        this.testHost = testHost;
    }

    public String getCheckTaskID() {
        return checkTaskID;
    }

    public void setCheckTaskID(String checkTaskID) {
        this.checkTaskID = checkTaskID;
    }

    public String getTestHost() {
        return testHost;
    }

    public int getPort() {
        return port;
    }

    public void setCheckListener(OnIpCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Implementations report the outcome to checkListener's success or failed method.
     */
    public abstract void startCheck();

    public interface OnIpCheckListener {
        void onIpCheckFailed(BaseIPCheckTask baseIPCheckTask, String message);

        void onIpCheckSuccess(BaseIPCheckTask baseIPCheckTask);
    }
}
