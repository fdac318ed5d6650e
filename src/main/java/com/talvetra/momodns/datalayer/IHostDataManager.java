/*
 * Declares lookup, caching and local-config operations, plus two static collections that every
 * implementation shares: localHostMap, keyed by host, and localIps, the set of backup addresses.
 */
package com.talvetra.momodns.datalayer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

//dao + cache
public interface IHostDataManager {
    Set<String> findHostByIp(String ip);

    //内存或持久化缓存取映射关系
    DomainInfo takeFromCache(String host);

    //本地配置取映射关系
    DomainInfo takeFromLocal(String host);

    //本地配置取备用IP
    String[] takeLocalBackupIps(String host);

    void put(DomainInfo domainInfo);

    void put(List<DomainInfo> domainInfos);

    //是否是momo域名
    boolean isMomoHost(String host);


    //本地配置域名与备用IP
    Map<String, DomainInfo> localHostMap = new ConcurrentHashMap<>();

    /**
     * A plain HashSet; HostDataManager synchronizes on it when it reads it or adds to it after
     * class load.
     */
    Set<String> localIps = new HashSet<>(40);

    void setLocalConfig(Map<String, DomainInfo> config);

    void clearCache();

}
