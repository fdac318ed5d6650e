/*
 * Front end for asynchronous domain checks. The constructor starts one CheckThread, checkDomain
 * queues non-null domains to it, and that thread calls back into checkResult.
 */
package com.talvetra.momodns.check;

import com.talvetra.momodns.datalayer.DomainInfo;

public class DomainChecker {

    private CheckThread mHandlerThread;
    private CheckerListener mCheckerListener;

    /**
     * 只有一个检测线程，异步进行检测
     */
    public DomainChecker() {
        mHandlerThread = new CheckThread("HostCheckThread", this);
        mHandlerThread.start();
    }

    public synchronized void checkDomain(DomainInfo domain) {
        if (domain != null) {
            mHandlerThread.putCheckTask(domain);
        }
    }

    /**
     * Runs on the check thread and always reports useService as true; results that arrive before
     * setCheckerListener is called are discarded.
     */
    public void checkResult(DomainInfo domainInfo) {
        if(mCheckerListener != null) {
            mCheckerListener.onCheckResult(domainInfo, true);
        }
    }

    public static interface CheckerListener {
        public void onCheckResult(DomainInfo domainInfo, boolean useService);
    }


    public void setCheckerListener(CheckerListener checkerListener) {
        this.mCheckerListener = checkerListener;
    }
}
