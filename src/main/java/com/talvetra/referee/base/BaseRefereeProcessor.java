package com.talvetra.referee.base;

import com.talvetra.referee.IPBanner;
import com.talvetra.referee.RefereeLog;
import com.talvetra.referee.RefereeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of one host's failover: the address in use, the backup addresses the referee lists for
 * the main host, the failures counted against the address in use and the id of the running error
 * round.
 */
public abstract class BaseRefereeProcessor {
    /** Failures in a row of one address after which it is no longer checked. */
    private static final int MAX_ADDRESS_FAILED_COUNT = 6;
    private static final int MAX_FAILED_COUNT = 3;

    protected final String mainHost;
    protected String currentHost;
    protected int currentPort;
    protected final List<String> backupIpList = new ArrayList<>();
    protected final Object backupIpListSync = new Object();
    protected final AtomicBoolean isHandingError = new AtomicBoolean(false);
    protected int processErrorCount = 0;
    protected long startCheckTime;

    private int requestFailedCount = 0;
    private final HashMap<String, Integer> addressFailedRecords = new HashMap<>();
    private volatile String checkTaskID = "";

    public BaseRefereeProcessor(String mainHost, int defaultPort) {
        this.mainHost = mainHost;
        this.currentHost = mainHost;
        this.currentPort = defaultPort;
    }

    public int getMaxFailedCount() {
        return MAX_FAILED_COUNT;
    }

    public synchronized int getRequestFailedCount() {
        return requestFailedCount;
    }

    protected synchronized void recordFailedCount() {
        requestFailedCount++;
    }

    protected synchronized void clearFailedCount() {
        requestFailedCount = 0;
    }

    protected synchronized void recordCurrentFailedRecord() {
        String key = currentHost + ":" + currentPort;
        Integer count = addressFailedRecords.get(key);
        addressFailedRecords.put(key, count == null ? 1 : count + 1);
    }

    protected synchronized void resetCurrentFailedRecord() {
        addressFailedRecords.remove(currentHost + ":" + currentPort);
    }

    /** False for a banned address and for one that failed MAX_ADDRESS_FAILED_COUNT times in a row. */
    protected synchronized boolean isNeedCheck(String host, int port) {
        if (IPBanner.isBanned(host, port)) {
            return false;
        }
        Integer count = addressFailedRecords.get(host + ":" + port);
        return count == null || count < MAX_ADDRESS_FAILED_COUNT;
    }

    public String getCheckTaskID() {
        return checkTaskID;
    }

    protected void setCurrentHost(String host) {
        currentHost = host;
    }

    protected boolean isUsingMainHost() {
        return mainHost != null && mainHost.equals(currentHost);
    }

    /** Starts a new round: a new task id, and the backup list as the referee now gives it. */
    protected void onPreProcessError() {
        checkTaskID = UUID.randomUUID().toString();
        synchronized (backupIpListSync) {
            backupIpList.clear();
            backupIpList.addAll(RefereeService.getInstance().getBackupHosts(mainHost));
        }
    }

    protected void logi(String message) {
        RefereeLog.i(message);
        RefereeService.getInstance().showLog(message);
    }

    protected void logd(String message) {
        RefereeLog.d(message);
    }
}
