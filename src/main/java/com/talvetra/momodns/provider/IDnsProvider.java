/*
 * Base for DNS sources. Each subclass reports whether it is enabled, gives a priority number and
 * fills a DomainInfo in request. All of them can rank candidate addresses through the one static
 * HTTP speed checker.
 */
package com.talvetra.momodns.provider;

import com.talvetra.momodns.check.BaseSpeedChecker;
import com.talvetra.momodns.check.HttpSpeedChecker;
import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.datalayer.HostDataManager;
import com.talvetra.momodns.utils.DnsLogger;

import java.util.Arrays;

/**
 * hostApi 拿到数据后的处理类，对返回的数据进行检测
 */

public abstract class IDnsProvider {
    private static BaseSpeedChecker sHttpSpeedChecker = new HttpSpeedChecker();

    public IDnsProvider() {
    }

    /**
     * Maps each candidate IP to the domain before checking, so later lookups by IP find the host.
     * Returns the checker's ordering as is; callers treat null as no result.
     */
    protected String[] httpSortBackIps(String domain, String[] backupIps) {
        DnsLogger.i("devuser 测速："+domain+"  backupIps:"+ Arrays.asList(backupIps));
        for (String backupIp : backupIps) {
            HostDataManager.putIpHost(backupIp, domain);
        }
        return sHttpSpeedChecker.startCheck(domain, backupIps);
    }

    public abstract int getPriority();


    /**
     * 是否支持
     */
    public abstract boolean isSupport();

    /**
     * 网络请求
     */
    public abstract DomainInfo request(DomainInfo domainInfo);

}
