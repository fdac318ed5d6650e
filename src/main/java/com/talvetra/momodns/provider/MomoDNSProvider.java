/*
 * Resolves a domain through the HTTP DNS endpoint, guarded by two static maps shared by every
 * instance. errorCache holds a time before which a domain gets null at once, and mmDomainCache
 * keeps the last successful answer. request checks errorCache first, then reuses an unexpired
 * cached answer, and only then calls HostApi. Each answer is reranked by speed before it is
 * returned and stored.
 */
package com.talvetra.momodns.provider;

import com.talvetra.mmutil.HostSetting;
import com.talvetra.momodns.check.HostApi;
import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.datalayer.DomainResult;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MomoDNSProvider extends IDnsProvider {

    /**
     * Domain to the time, compared with Utils.getCurrentTime, until which requests for it are
     * refused.
     */
    private static Map<String, Long> errorCache = new HashMap<>();
    private static Map<String, DomainInfo> mmDomainCache = new HashMap<>();

    public MomoDNSProvider() {
    }

    private HostApi mHostApi = new HostApi();

    @Override
    public boolean isSupport() {
        return Utils.DNS_SUPPORT_MOMO;
    }

    @Override
    public DomainInfo request(DomainInfo domainInfo) {
        DnsLogger.i("MomoDNSProvider: " + domainInfo);
        if (errorCache.containsKey(domainInfo.getDomain())) {
            long expireTime = errorCache.get(domainInfo.getDomain());
            long currentTime = Utils.getCurrentTime();
            if (currentTime < expireTime)
                return null;
        }
        //先判断是不是成功数据
        DomainInfo cacheDomain = mmDomainCache.get(domainInfo.getDomain());
        // Expiry is compared in seconds. A cached hit is still re-sorted, and if sorting gives
        // null the code falls through to a fresh network request.
        if (cacheDomain != null && System.currentTimeMillis() / 1000 < cacheDomain.getExpireTime()) {
            DnsLogger.i("MomoDNSProvider cacheDomain:" + cacheDomain);
            if (sortIps(cacheDomain)) {
                mmDomainCache.put(cacheDomain.getDomain(), cacheDomain);
                return cacheDomain;
            }
        }
        //请求 httpdns
        Map<String, String> baseMap = new HashMap<String, String>(2);
        baseMap.put("dn", domainInfo.getDomain());
        try {
            DomainResult domainResult = mHostApi.getHost(HostSetting.apply("https://httpdns.vendor.example/resolve"), baseMap, true);
            if (domainResult != null) {
                // A nonzero error code blocks the domain for 60*60*1000 time units. An empty infos
                // list blocks it for only 100. Only the first entry of infos is used.
                if (domainResult.ec != 0) {
                    errorCache.put(domainInfo.getDomain(), Utils.getCurrentTime() + 60 * 60 * 1000);
                    return null;
                } else if (domainResult.infos != null && domainResult.infos.size() != 0)
                    domainInfo = domainResult.infos.get(0);
                else {
                    errorCache.put(domainInfo.getDomain(), Utils.getCurrentTime() + 100);
                    return null;
                }
                // With no addresses, the TTL becomes the block window, clamped to at most 3600.
                // Example: TTL 5 gives 100, TTL 7200 gives 3600, TTL 600 stays 600.
                if (domainInfo.getBackIps() == null || domainInfo.getBackIps().length == 0) {
                    //没有服务器ip，没必要请求，请求了还返回没数据
                    int domainTTL = domainInfo.getTtl() <= 10 ? 100 : domainInfo.getTtl();
                    domainTTL = domainTTL > 3600 ? 3600 : domainTTL;
                    errorCache.put(domainInfo.getDomain(), Utils.getCurrentTime() + domainTTL);
                    return null;
                }
                // An answer with addresses keeps a TTL of at least 10.
                if (domainInfo.getTtl() <= 10) {
                    domainInfo.setTtl(10);
                }
                if (sortIps(domainInfo)) {
                    mmDomainCache.put(domainInfo.getDomain(), domainInfo);

                    return domainInfo;
                }
            }
        } catch (Exception e) {
            DnsLogger.e(e);
        }
        return null;
    }

    /**
     * 对获得的ip列表进行排序
     */
    private boolean sortIps(DomainInfo domainInfo) {
        // Reranks the IPs in place. Returns false when the checker gives null, and then the caller
        // neither caches nor returns the info.
        String[] backIps = httpSortBackIps(domainInfo.getDomain(), domainInfo.getBackIps());
        if (backIps != null) {
            domainInfo.setBackIps(backIps);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getPriority() {
        return 10;
    }
}
