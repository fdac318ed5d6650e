/*
 * A single background worker that resolves queued domains. DomainChecker hands in DomainInfo
 * objects through putCheckTask, and run takes them one at a time from a blocking queue. For each
 * task, the providers are tried in descending priority, skipping unsupported ones. The first
 * result that carries backup IPs is passed to DomainChecker.checkResult. runningHost marks the
 * host in progress so a repeat request for it is dropped, and equal tasks already waiting in the
 * queue are skipped too.
 */
package com.talvetra.momodns.check;

import android.text.TextUtils;

import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.provider.IDnsProvider;
import com.talvetra.momodns.provider.LocalDNSProvider;
import com.talvetra.momodns.provider.MomoDNSProvider;
import com.talvetra.momodns.provider.SystemDNSProvider;
import com.talvetra.momodns.utils.DnsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;

public class CheckThread extends Thread {

    private String runningHost;
    private LinkedBlockingQueue<Task> runningQueue = new LinkedBlockingQueue<Task>();
    private DomainChecker checker;
    private ArrayList<IDnsProvider> mDnsProviders = new ArrayList<IDnsProvider>(3);

    public CheckThread(String name, DomainChecker checker) {
        super(name);
        this.checker = checker;
        mDnsProviders.add(new LocalDNSProvider());
        mDnsProviders.add(new MomoDNSProvider());
        mDnsProviders.add(new SystemDNSProvider());
        Collections.sort(mDnsProviders, new Comparator<IDnsProvider>() {
            @Override
            public int compare(IDnsProvider provider, IDnsProvider t1) {
                if(provider != null && t1 != null) {
                    // Sorts in descending order. With priorities 3 and 1, compare(3, 1) gives 1 -
                    // 3 = -2, so the priority-3 provider comes first.
                    return t1.getPriority() - provider.getPriority();
                }
                return 0;
            }
        });
    }

    public void putCheckTask(DomainInfo domainInfo) {
        putCheckTask(domainInfo.getDomain(), domainInfo);
    }

    private void putCheckTask(String host, DomainInfo domainInfo) {
        DnsLogger.i("CheckThread putCheckTask " + domainInfo);
        try {
            // Skips the host that run is resolving right now; a host that is only waiting in the
            // queue is caught by the contains check below.
            if (TextUtils.equals(runningHost, host)) {
                DnsLogger.i("CheckThread putCheckTask running " + host);
                return;
            }

            Task task = new Task(host, domainInfo);
            // contains uses Task.equals, which matches both host and DomainInfo. A task for the
            // same host with a different DomainInfo is still queued.
            if (runningQueue.contains(task)) {
                DnsLogger.i("CheckThread putCheckTask running " + domainInfo);
                return;
            }
            // The queue is unbounded, so put does not wait for space; on InterruptedException the
            // task is logged and dropped.
            runningQueue.put(task);
        } catch (InterruptedException e) {
            DnsLogger.e("putCheckTask failed", e);
        }
    }

    @Override
    public void run() {
        // Loops forever. take blocks until a task arrives, and an exception from a provider or the
        // listener is logged before the next task is taken.
        while (true) {
            try {
                Task task = runningQueue.take();
                runningHost = task.host;
                for (IDnsProvider provider : mDnsProviders) {
                    if (!provider.isSupport()) {
                        continue;
                    }
                    DomainInfo data = provider.request(task.mDomainInfo);
                    // A null result or null backup IPs counts as a miss and the next provider is
                    // tried. If every provider misses, checker is never called for this task.
                    if (data != null && data.getBackIps() != null) {
                        checker.checkResult(data);
                        break;
                    }
                }
            } catch (Exception e) {
                DnsLogger.e("check failed", e);
            } finally {
                // Cleared in finally so that a failed task does not block later requests for the
                // same host.
                runningHost = null;
            }
        }
    }
}
