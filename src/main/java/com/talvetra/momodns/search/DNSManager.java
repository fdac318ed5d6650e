/*
 * Singleton front end that maps a host to an address. It tries in order the cached DomainInfo, the
 * raw host itself and the locally configured info, and otherwise returns the raw host. Callers
 * report outcomes through onHostSuccess and onHostFailed. failedRecord counts failures per host
 * and network, and that count decides which addresses findValidHost accepts and whether
 * checkDomain asks DomainChecker for a recheck. Checker results flagged for saving go into the
 * host data manager, which later lookups read from.
 */
package com.talvetra.momodns.search;

import android.text.TextUtils;

import com.talvetra.mmutil.NetUtils;
import com.talvetra.momodns.check.BaseSpeedChecker;
import com.talvetra.momodns.check.DomainChecker;
import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.datalayer.HostDataManager;
import com.talvetra.momodns.datalayer.IHostDataManager;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DNSManager implements IDNSManager {

    private static volatile DNSManager instance;

    /**
     * Keys are host plus Utils.getNetWorkDes(), so the same host has a separate count on each
     * network.
     */
    private Map<String, Integer> failedRecord = new ConcurrentHashMap<>();// 每个Host失败的次数
    private IHostDataManager mHostManager;
    private DomainChecker mChecker;

    /**
     * Replacing this set through setBandedIps also clears the speed checker cache.
     */
    public static Set<String> bandedIps = new HashSet<>(1);


    private DNSManager() {
        DnsLogger.i("DNSManager模块启动");
        mHostManager = new HostDataManager();
        mChecker = new DomainChecker();
        // Only results flagged for saving are stored; the rest are dropped.
        mChecker.setCheckerListener(new DomainChecker.CheckerListener() {
            @Override
            public void onCheckResult(DomainInfo info, boolean saveResult) {
                if (saveResult) {
                    DnsLogger.i("DNSManager 保存检查结果 info: " + info);
                    mHostManager.put(info);
                }
            }
        });
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DNSManager getInstance() {
        if (instance == null) {
            synchronized (DNSManager.class) {
                if (instance == null) {
                    instance = new DNSManager();
                }
            }
        }
        return instance;
    }


    @Override
    public String getHost(String rawHost) {
        long currentTimeMillis = System.currentTimeMillis();
        DnsLogger.i("DNSManager getHost begin: " + rawHost);

        // The HTTP DNS resolver's own host is never resolved here and gets null.
        if ("httpdns.vendor.example".equals(rawHost)) {
            return null;
        }
        // Null is also returned for hosts the data manager does not manage and for literal IPs.
        if (!mHostManager.isMomoHost(rawHost) || NetUtils.isIPHost(rawHost)) {
            DnsLogger.i("DNSManager 非MomoHost 直接返回");
            return null;
        }
        try {

            // 从缓存中获取
            DomainInfo cacheDomain = mHostManager.takeFromCache(rawHost);
            String cacheIp = findValidHost(cacheDomain);
            DnsLogger.i("DNSManager getHost from Cache: " + rawHost + " ------>>>> " + cacheIp);
            // A cache hit is returned at once. checkDomain may still trigger a recheck if the
            // entry expired or the IP has failed at least twice.
            if (!TextUtils.isEmpty(cacheIp)) {
                checkDomain(cacheDomain, cacheIp);
                return cacheIp;
            }
            // 原生的连不上的时候走HttpDns
            if (isValidHost(rawHost)) {
                String validIp = rawHost;
                DnsLogger.i("DNSManager getHost from 原生返回: " + rawHost + " ------>>>> " + validIp);
                checkDomain(new DomainInfo(rawHost, new String[]{rawHost}, Utils.getNetWorkDes(), -1), validIp);
                return validIp;
            }
            // 从本地获取
            DomainInfo localDomain = mHostManager.takeFromLocal(rawHost);
            String localIp = findValidHost(localDomain);
            // localDomain is handed to checkDomain even when none of its IPs is valid.
            if (localDomain != null) {
                checkDomain(localDomain, localIp);
            }
            if (!TextUtils.isEmpty(localIp)) {
                DnsLogger.i("DNSManager getHost from Local: " + rawHost + " ------>>>> " + localIp);
                return localIp;
            }
            DnsLogger.i("DNSManager getHost from Local 但是未找到: " + rawHost + " ------>>>> " + localIp);
        } finally {
            DnsLogger.i("DNSManager getHost 耗时: " + (System.currentTimeMillis() - currentTimeMillis));
        }
        // Reached when no source gave an address: the raw host is returned instead of null.
        return rawHost;
    }

    @Override
    public boolean inWhiteList(String rawUrl) {
        // Exact string matches only; any other form of these hosts returns false.
        switch (rawUrl) {
            case "img.cdn-a.example":
                return true;
            case "imgws.cdn-b.example":
                return true;
            case "imgdnion.cdn-b.example":
                return true;
            case "imgqn.cdn-a.example":
                return true;
            default:
                return false;
        }

    }


    /**
     * 检查Domain解析出来的Ip是否有效
     */
    private void checkDomain(DomainInfo domain, String validHost) {
        // 过期或已失效时进行检测
        if (System.currentTimeMillis() / 1000 <= domain.getExpireTime() && getHostFailedCount(validHost) < 2) {
            DnsLogger.i("DNSManager checkDomain 不满足条件");
        } else {
            DnsLogger.i("DNSManager checkDomain 满足条件，去检查");
            // A recheck runs when the info has expired (expiry in seconds) or the IP has failed at
            // least twice. The local backup IPs are attached first, so the checker receives them
            // with the info.
            domain.setLocalIps(mHostManager.takeLocalBackupIps(domain.getDomain()));
            mChecker.checkDomain(domain);
        }
    }

    /**
     * 从DomainInfo中查找可用IP
     */
    private String findValidHost(DomainInfo domain) {
        // Returns the first backup IP under the failure limit and records its host mapping. The
        // list order is therefore the preference order. Returns null when no IP qualifies.
        if (domain != null) {
            String[] backupIps = domain.getBackIps();
            if (backupIps != null) {
                for (String ip : backupIps) {
                    if (isValidHost(ip)) {
                        HostDataManager.putIpHost(ip, domain.getDomain());
                        return ip;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onHostUrlSuccess(String url) {
        try {
            // Only the host part of the URL is used, so all paths on one host share a count.
            onHostSuccess(new URL(url).getHost());
        } catch (MalformedURLException e) {
            DnsLogger.e(e);
        }
    }

    @Override
    synchronized public void onHostSuccess(String host) {
        // 请求成功后，如果在失败列表中，移除
        failedRecord.remove(getHostId(host));
        DnsLogger.i("onHostSuccess " + host + " 当前failedHost情况：" + failedRecord);
    }

    private String getHostId(String host) {
        return host + Utils.getNetWorkDes();
    }

    /**
     * 每次请求IP失败之后，数据+1， 连接IP超过一定次数后，清空缓存，重新检测HOST
     */
    @Override
    public void onHostUrlFailed(String url) {
        try {
            onHostFailed(new URL(url).getHost());
        } catch (MalformedURLException e) {
            DnsLogger.e(e);
        }
    }

    @Override
    synchronized public void onHostFailed(String host) {
        // Example: the first failure stores 1. The second makes 2, which clears the speed checker
        // cache for this host-network key. At 8 (MAX_FAILED_COUNT) isValidHost rejects the host.
        // An empty host records nothing.
        String key = getHostId(host);
        if (!TextUtils.isEmpty(host)) {
            Integer count = failedRecord.get(key);
            if (count == null) {
                failedRecord.put(key, 1);
            } else {
                count++;
                if (count >= 2) {
                    BaseSpeedChecker.clearCache(key);
                }
                failedRecord.put(key, count);
            }
        }
        DnsLogger.i("onHostFailed " + host + " 当前failedHost情况：" + failedRecord);
    }

    /**
     * Static, so setMaxFailedCount changes the limit for every instance.
     */
    private static int MAX_FAILED_COUNT = 8; // 最大允许失败次数

    @Override
    public void setMaxFailedCount(int max) {
        MAX_FAILED_COUNT = max;
    }

    @Override
    synchronized public int getHostFailedCount(String host) {
        Integer count = failedRecord.get(getHostId(host));
        if (count == null) {
            return 0;
        }
        return count;
    }

    private boolean isValidHost(String host) {
        return getHostFailedCount(host) < MAX_FAILED_COUNT;
    }

    @Override
    public void clearCache() {
        // Resets failure counts, stored domain data and speed results together.
        failedRecord.clear();
        mHostManager.clearCache();
        BaseSpeedChecker.clearCache();
    }

    @Override
    public Set<String> findHostByIp(String ip) {
        return mHostManager.findHostByIp(ip);
    }

    @Override
    public void setLocalConfig(Map<String, DomainInfo> result) {
        mHostManager.setLocalConfig(result);
    }

    public String getFailedString() {
        return failedRecord.toString();
    }

    public static void destory() {
        // The next getInstance call builds a new manager with empty failure counts and a new data
        // manager.
        instance = null;
    }

    public static void dropMomoDns() {
        // Each drop method turns off one provider flag and then discards the singleton.
        Utils.DNS_SUPPORT_MOMO = false;
        DNSManager.destory();
    }

    public static void dropSystemDns() {
        Utils.DNS_SUPPORT_SYSTEM = false;
        DNSManager.destory();
    }

    public static void dropLocalDns() {
        Utils.DNS_SUPPORT_LOCAL = false;
        DNSManager.destory();
    }

    public DomainInfo getTestCacheHost(String host) {
        return mHostManager.takeFromCache(host);
    }

    public DomainInfo getTestLocalHost(String host) {
        return mHostManager.takeFromLocal(host);
    }

    public void setBandedIps(Set<String> bandedIps) {
        DNSManager.bandedIps = bandedIps;
        BaseSpeedChecker.clearCache();
    }
}
