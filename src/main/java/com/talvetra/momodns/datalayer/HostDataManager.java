/*
 * Resolves hosts to DomainInfo records from three sources: an in-memory map, JSON persisted
 * through SPUtil, and a built-in local table. Cache entries are keyed by host plus the current
 * network description, while the local table is keyed by host alone. put writes to both memory and
 * SPUtil, and takeFromCache reads memory first and falls back to SPUtil. The static block seeds
 * the shared localHostMap and localIps, setLocalConfig can later replace the host table, and
 * ip2Host keeps a reverse index from IP to hosts for findHostByIp.
 */
package com.talvetra.momodns.datalayer;

import android.text.TextUtils;

import com.talvetra.mmutil.NetUtils;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.SPUtil;
import com.talvetra.momodns.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HostDataManager implements IHostDataManager, ILocalHostConfig {

    private static final int TYPE_MEMORY = 0x01;
    private static final int TYPE_FILE = 0x01 << 1;
    private static final int TYPE_LOCAL = 3;

    /**
     * Static, so every instance shares it; in this class only putIpHost writes to it.
     */
    private static Map<String, Set<String>> ip2Host = new ConcurrentHashMap<>();

    /**
     * Memory tier, keyed by DomainInfo id, so the key is host plus network.
     */
    private Map<String, DomainInfo> hostMap = new ConcurrentHashMap<>();

    static {
        // Runs once when the class loads. Every entry built here has an empty network, so its id
        // equals its host.
        localHostMap.put("api.talvetra.com", new DomainInfo("api.talvetra.com", apiTemps));
        localHostMap.put("game.talvetra.com", new DomainInfo("game.talvetra.com", gameTemps));
        localHostMap.put("www.talvetra.com", new DomainInfo("www.talvetra.com", wwwTemps));
        localHostMap.put("game-api.talvetra.com", new DomainInfo("game-api.talvetra.com", gameApiTemps));
        localHostMap.put("file-api.talvetra.com", new DomainInfo("file-api.talvetra.com", fileApiTemps));
        localHostMap.put("m.talvetra.com", new DomainInfo("m.talvetra.com", mTemps));
        localHostMap.put("ap.talvetra.com", new DomainInfo("ap.talvetra.com", apTemps));
        localHostMap.put("chatst.talvetra.com", new DomainInfo("chatst.talvetra.com", chatstTemps));
        localHostMap.put("oauth.talvetra.com", new DomainInfo("oauth.talvetra.com", sdkTemps));
        localHostMap.put("et.momocdn.com", new DomainInfo("et.momocdn.com", etTemps));
        localHostMap.put("img.momocdn.com", new DomainInfo("img.momocdn.com", imgTemps));
        localHostMap.put("cdnst.momocdn.com", new DomainInfo("cdnst.momocdn.com", cdnTemps));
        localHostMap.put("referee.talvetra.com", new DomainInfo("referee.talvetra.com", refereeTemps));
        localHostMap.put("mk.talvetra.com", new DomainInfo("mk.talvetra.com", mkTemps));
        localHostMap.put("live-api.talvetra.com", new DomainInfo("live-api.talvetra.com", liveTemps));
        localHostMap.put("live-log.talvetra.com", new DomainInfo("live-log.talvetra.com", liveLogTemps));
        // Collects every address from all lists, and an address that appears in several lists is
        // stored once.
        localIps.addAll(Arrays.asList(apiTemps));
        localIps.addAll(Arrays.asList(gameTemps));
        localIps.addAll(Arrays.asList(wwwTemps));
        localIps.addAll(Arrays.asList(gameApiTemps));
        localIps.addAll(Arrays.asList(fileApiTemps));
        localIps.addAll(Arrays.asList(mTemps));
        localIps.addAll(Arrays.asList(apTemps));
        localIps.addAll(Arrays.asList(chatstTemps));
        localIps.addAll(Arrays.asList(sdkTemps));
        localIps.addAll(Arrays.asList(etTemps));
        localIps.addAll(Arrays.asList(imgTemps));
        localIps.addAll(Arrays.asList(cdnTemps));
        localIps.addAll(Arrays.asList(refereeTemps));
        localIps.addAll(Arrays.asList(mkTemps));
        localIps.addAll(Arrays.asList(liveTemps));
        localIps.addAll(Arrays.asList(liveLogTemps));
    }


    @Override
    public Set<String> findHostByIp(String ip) {
        // Returns the stored set itself, or null rather than an empty set when the ip is unknown
        // or has no hosts.
        Set<String> hosts = ip2Host.get(ip);
        if (hosts != null && hosts.size() != 0) {
            return hosts;
        }
        return null;
    }

    public static void putIpHost(String ip, String host) {
        // Values that NetUtils.isIPHost rejects are ignored. Otherwise the host is added to the
        // existing set or a new one, which is stored back, so repeating the same pair leaves a
        // single entry.
        if (NetUtils.isIPHost(ip)) {
            Set<String> hosts = ip2Host.get(ip);
            if (hosts == null) {
                hosts = new HashSet<>(2);
            }
            hosts.add(host);
            ip2Host.put(ip, hosts);
        }
    }

    @Override
    public DomainInfo takeFromCache(String host) {
        // Builds the key the same way DomainInfo builds its id, so an entry written by put is
        // found only while Utils.getNetWorkDes returns the network it was stored with.
        String id = host + Utils.getNetWorkDes();
        DomainInfo domainInfo = take(id, TYPE_MEMORY);
        if (domainInfo == null) {
            domainInfo = take(id, TYPE_FILE);
        }
        return domainInfo;
    }

    @Override
    public DomainInfo takeFromLocal(String host) {
        // Uses the bare host as the key, matching how localHostMap is keyed.
        return take(host, TYPE_LOCAL);
    }

    @Override
    public String[] takeLocalBackupIps(String host) {
        // Returns the table's own array, or null for a host that is not in the local table.
        DomainInfo domainInfo = localHostMap.get(host);
        if (domainInfo != null) {
            return domainInfo.getBackIps();
        }
        return null;
    }

    private DomainInfo take(String key, int type) {
        DnsLogger.i("HostDataManager take: " + key);
        DomainInfo domainInfo = null;
        switch (type) {
            case TYPE_MEMORY:
                domainInfo = hostMap.get(key);
                break;
            case TYPE_FILE:
                try {
                    String json = SPUtil.getInstance().get(key, "");
                    if (!TextUtils.isEmpty(json)) {
                        // The id is taken from the key because toJson does not store it. fromJson
                        // catches its own parse errors, so bad JSON gives a partly filled record
                        // rather than null, while an exception from SPUtil gives null.
                        domainInfo = new DomainInfo(key);
                        domainInfo.fromJson(json);
                    }
                } catch (Exception ignored) {
                }
                break;
            case TYPE_LOCAL:
                domainInfo = localHostMap.get(key);
                break;
            // Any other type value returns null.
            default:
        }
        return domainInfo;
    }

    @Override
    public void put(DomainInfo domainInfo) {
        DnsLogger.i("DataManager put: " + domainInfo);
        // Memory and persistent store get the same id, so a later record with that id replaces the
        // earlier one in both.
        hostMap.put(domainInfo.getId(), domainInfo);
        SPUtil.getInstance().put(domainInfo.getId(), domainInfo.toJson());
    }

    @Override
    public void put(List<DomainInfo> domainInfos) {
        for (DomainInfo domainInfo : domainInfos) {
            put(domainInfo);
        }
    }


    @Override
    public boolean isMomoHost(String host) {
        return localHostMap.containsKey(host);
    }

    @Override
    public void setLocalConfig(Map<String, DomainInfo> config) {
        // A null or empty map keeps the current table. Otherwise the table is replaced, but
        // localIps only grows: the new addresses are added and none are removed. Each config value
        // needs non-null backIps, since Arrays.asList reads them.
        if (config != null && config.size() > 0) {
            localHostMap.clear();
            localHostMap.putAll(config);
            synchronized (localIps) {
                for (Map.Entry<String, DomainInfo> entry : config.entrySet()) {
                    localIps.addAll(Arrays.asList(entry.getValue().getBackIps()));
                }
            }
            // Registers httpdns.talvetra.com's IPs for reverse lookup through findHostByIp.
            DomainInfo domainInfo = localHostMap.get("httpdns.talvetra.com");
            if (domainInfo != null && domainInfo.getBackIps() != null) {
                for (String ip : domainInfo.getBackIps()) {
                    putIpHost(ip, domainInfo.getDomain());
                }
            }
        }

    }

    public static boolean isLocalIp(String ip) {
        // Synchronizes on localIps because setLocalConfig adds to this HashSet under the same
        // lock.
        synchronized (localIps) {
            return localIps.contains(ip);
        }
    }

    @Override
    public void clearCache() {
        // Clears only the persistent store and the memory tier; the local table, localIps and
        // ip2Host are left unchanged.
        SPUtil.getInstance().clear();
        hostMap.clear();
    }
}
