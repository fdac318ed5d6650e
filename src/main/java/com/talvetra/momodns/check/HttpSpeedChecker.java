/*
 * Ranks a host's candidate IPs by how long each takes to serve a probe file. startCheck sets the
 * scheme with initConfig and times every IP with testConnection. It then groups the IPs by
 * duration and returns them fastest first, leaving out IPs that failed. testConnection uses the
 * shared static caches, keyed by IP plus network description, so a result measured within
 * INTERVAL_CHECK is reused instead of probing again. Failures are cached too, as -1.
 */
package com.talvetra.momodns.check;

import com.talvetra.mmutil.NetUtils;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.HttpUtils;
import com.talvetra.momodns.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpSpeedChecker extends BaseSpeedChecker {

    /**
     * 对当前的多个ip列表进行测速并重新排列 返回排序后的ip列表
     */
    @Override
    public String[] startCheck(String host, String[] iplist) {

        // Must run before getTestUrl, which reads the isHttps value set here.
        initConfig(host);

        try {

            String[] ips = iplist;
            DnsLogger.i("HttpSpeedChecker 开始对主域名为：" + host + " 的进行测速");
            ArrayList<Long> durationList = new ArrayList<Long>(ips.length);
            Map<Long, List<String>> durationMap = new HashMap<Long, List<String>>(ips.length);
            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                String url = getTestUrl(ip);
                DnsLogger.i("HttpSpeedChecker 开始测速：" + url);
                long duration = testConnection(host, ip, url);
                // Only positive durations count, so an IP with a -1 result, cached or fresh, or a
                // zero duration is left out of the result.
                if (duration > 0) {
                    durationList.add(duration);
                    List<String> sameDuration = durationMap.get(Long.valueOf(duration));
                    if (sameDuration == null) {
                        sameDuration = new ArrayList<String>();
                        durationMap.put(Long.valueOf(duration), sameDuration);
                    }
                    sameDuration.add(ip);
                }
            }
            // Returns null, not an empty array, when no IP answered.
            if (durationList.size() == 0) {
                return null;
            }
            // Example: durations 40, 25 and 40 for IPs A, B and C sort to 25, 40, 40. The map
            // holds 25 to [B] and 40 to [A, C], which gives the order B, A, C.
            Collections.sort(durationList);
            List<String> sortips = new ArrayList<String>(ips.length);
            for (Long duration : durationList) {
                // Equal durations share one map entry listing every such IP, so durationList can
                // hold a value twice that maps to the same IPs; this keeps each once.
                for (String ip : durationMap.get(duration)) {
                    if (!sortips.contains(ip)) {
                        sortips.add(ip);
                    }
                }
            }

            DnsLogger.i("HttpSpeedChecker 测速完成，结果为：" + host + ":" + sortips);
            if (sortips.size() > 0) {
                return sortips.toArray(new String[sortips.size()]);
            }
        } catch (Exception e) {
            DnsLogger.e(e);
            DnsLogger.i("HttpSpeedChecker 测速出现异常：" + host + "   列表：" + iplist);
            return null;
        }
        return null;
    }

    private long testConnection(String host, String ip, String testUrl) {
        long sum = -1;

        // With no network, returns -1 without reading or writing the caches.
        if (!NetUtils.isNetworkAvailable()) {
            return sum;
        }

        // Adding the network description keeps a measurement taken on one network from being
        // reused on another.
        String key = ip + Utils.getNetWorkDes();
        // A cached value younger than INTERVAL_CHECK is returned as is. This includes a -1 from a
        // failed probe, so a failing IP is not probed again within that window.
        if (checkLastTimeCache.containsKey(key) && checkDurationCache.containsKey(key)) {
            long lastTime = checkLastTimeCache.get(key);
            long currentTime = Utils.getCurrentTime();
            if (currentTime - lastTime < INTERVAL_CHECK) {
                sum = checkDurationCache.get(key);
                DnsLogger.i("HttpSpeedChecker Cache:" + ip + " 耗时：" + sum);
                return sum;
            }
        }

        // Expired entries are removed first. If the probe then returns without ok true and without
        // an exception, nothing is stored and the next call probes again.
        checkLastTimeCache.remove(key);
        checkDurationCache.remove(key);

        try {
            long startTime = Utils.getCurrentTime();
            // The timing covers both the request and the JSON parsing. The reply must be a JSON
            // object whose ok field is true, or the measured time is discarded.
            String result = HttpUtils.execute(host, testUrl, null);
            boolean ok = false;
            JSONObject json = new JSONObject(result);
            ok = json.optBoolean("ok");
            long endTime = Utils.getCurrentTime();
            sum = endTime - startTime;

            if (ok) {
                DnsLogger.i("HttpSpeedChecker " + testUrl + " 耗时：" + sum);
                checkLastTimeCache.put(key, endTime);
                checkDurationCache.put(key, sum);
                return sum;
            }
        } catch (Exception e) {
            DnsLogger.e(e);
            // Any exception, including a reply that is not JSON, caches -1 with the current time.
            checkLastTimeCache.put(key, Utils.getCurrentTime());
            checkDurationCache.put(key, -1l);
        }

        return -1;
    }

    /**
     * Does nothing; every probe runs synchronously on the caller's thread inside startCheck.
     */
    @Override
    public void stopCheck(String host) {
    }
}
