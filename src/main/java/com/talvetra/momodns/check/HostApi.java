/*
 * Queries the HTTP DNS service and parses its JSON reply into a DomainResult. getHost posts
 * through Utils.sHttpRequester when it is set, otherwise through HttpUtils. Either way the service
 * host is named in a Host header or argument, so the URL may hold a bare IP. On an exception it
 * can retry against backup server IPs from HostDataManager.localHostMap, built from URL_IP. Those
 * retries run with fallback off, which keeps the recursion one level deep. It returns null when
 * nothing succeeds.
 */
package com.talvetra.momodns.check;

import com.talvetra.mmutil.HostSetting;
import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.datalayer.DomainResult;
import com.talvetra.momodns.datalayer.HostDataManager;
import com.talvetra.momodns.utils.DnsLogger;
import com.talvetra.momodns.utils.HttpUtils;
import com.talvetra.momodns.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostApi {

    public static final String Host = "httpdns.vendor.example";
    public static final String URL = "https://httpdns.vendor.example/resolve";
    public static final String URL_IP = "https://%s/resolve";

    public DomainResult getHost(String url, Map<String, String> params, boolean useFallback) {

        try {
            String result;
            if (Utils.sHttpRequester != null) {
                Map<String,String> headers = new HashMap<String,String>(1);
                headers.put("Host",Host);
                result = Utils.sHttpRequester.httpPostString(url, params, headers);
            } else {
                result = HttpUtils.execute(Host, url, params);
            }

            DnsLogger.i("MomoDnsServer result:" + result);

            JSONObject json = new JSONObject(result);

            // Defaults to -1 when absent; the value is copied into the result but not checked
            // here.
            int ec = json.optInt("ec", -1);

            JSONArray arr = json.optJSONArray("dns");

            List<DomainInfo> infos = new ArrayList<DomainInfo>(arr != null ? arr.length() : 0);

            // A reply without a dns array skips to the final return null rather than giving an
            // empty result. No exception is thrown in that case, so the backup servers are not
            // tried.
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    String host = o.optString("host");
                    JSONArray ipJsonArray = o.optJSONArray("ips");
                    // An entry without an ips array leaves ipJsonArray null. The resulting
                    // exception abandons the whole reply and goes to the fallback path.
                    String[] ips = new String[ipJsonArray.length()];

                    for (int j = 0; j < ipJsonArray.length(); j++) {
                        ips[j] = ipJsonArray.optString(j);
                    }

                    // A missing ttl reads as 0. Below, 7200 is clamped to 3600 while 600 is kept.
                    int ttl = o.optInt("ttl");

                    // Every entry is tagged with the network description current at parse time.
                    String netType = Utils.getNetWorkDes();

                    // ttl 最长一小时
                    DomainInfo info = new DomainInfo(host,
                            ips, netType,ttl > 3600 ? 3600 : ttl);
                    infos.add(info);
                }

                DomainResult domainResult = new DomainResult();
                domainResult.ec = ec;
                domainResult.infos = infos;
                return domainResult;
            }

        } catch (Exception e) {
            DnsLogger.e(e);
            if (useFallback) {
                /**
                 * backip host
                 */
                DomainInfo domainInfo = HostDataManager.localHostMap.get("httpdns.talvetra.com");

                if (domainInfo != null && domainInfo.getBackIps()!=null) {
                    String[] bakServers = domainInfo.getBackIps();
                    for (String server : bakServers) {
                        String bakUrl = HostSetting.apply(String.format(URL_IP,server));
                        // Backup servers are tried in order and the first non-null result wins;
                        // passing false stops a failing retry from fanning out again.
                        DomainResult domain = getHost(bakUrl, params, false);
                        if (domain != null) {
                            return domain;
                        }
                    }
                }
            }
        }

        // Reached when the dns array is missing, when fallback is off or has no backup IPs, or
        // when every backup server returns null.
        return null;
    }

}
