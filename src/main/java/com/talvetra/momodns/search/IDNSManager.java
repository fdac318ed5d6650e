/*
 * Contract for the DNS lookup front end: resolve a host, report successes and failures per host or
 * URL that feed a failure count, and manage caches and local configuration.
 */
package com.talvetra.momodns.search;

import com.talvetra.momodns.datalayer.DomainInfo;

import java.util.Map;
import java.util.Set;

public interface IDNSManager {

    boolean inWhiteList(String url);
    String getHost(String rawHost);
    void onHostUrlSuccess(String url);
    void onHostSuccess(String host);
    void onHostUrlFailed(String url);
    void onHostFailed(String host);
    void setMaxFailedCount(int max);
    int getHostFailedCount(String host);
    void clearCache();
    Set<String> findHostByIp(String ip);
    void setLocalConfig(Map<String, DomainInfo> result);

}
