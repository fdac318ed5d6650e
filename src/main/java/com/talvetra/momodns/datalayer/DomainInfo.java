/*
 * Holds one host's resolved addresses together with the network they were resolved on, a TTL and
 * an absolute expiry, and converts itself to and from a compact JSON string. The id is the domain
 * followed directly by the network, with no separator, and equals and the cache both use it.
 * expireTime is in seconds since the epoch, and both the four-argument constructor and setTtl
 * recompute it from the current time.
 */
package com.talvetra.momodns.datalayer;

import android.text.TextUtils;

import com.talvetra.momodns.utils.DnsLogger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 域名与IP映射
 */

public class DomainInfo {

    private String id;

    private String domain;
    private String network = "";
    private String[] backIps;
    private int ttl;
    /**
     * Epoch seconds, e.g. a ttl of 300 set at 1,000,000 s gives 1,000,300.
     */
    private long expireTime;
    /**
     * Kept in memory only, because toJson and fromJson skip it.
     */
    private String[] localIps;

    public DomainInfo(String id) {
        this.id = id;
    }

    /**
     * Network is forced to empty, so the id equals the domain, which is the form the local host
     * table uses.
     */
    public DomainInfo(String domain, String[] backIps) {
        this.domain = domain;
        this.backIps = backIps;
        network = "";
        id = domain + network;
    }

    public DomainInfo(String domain, String[] backIps, String network, int ttl) {
        this.domain = domain;
        this.backIps = backIps;
        this.network = network;
        this.ttl = ttl;
        expireTime = System.currentTimeMillis() / 1000 + ttl;
        id = domain + this.network;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String[] getBackIps() {
        return backIps;
    }


    public void setBackIps(String[] backIps) {
        this.backIps = backIps;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
        expireTime = System.currentTimeMillis() / 1000 + ttl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String[] getLocalIps() {
        return localIps;
    }

    public void setLocalIps(String[] localIps) {
        this.localIps = localIps;
    }

    /**
     * Writes only domain, network, ttl, expiry and backIps under short keys, leaving out id and
     * localIps, so whoever reads the string back must supply the id. backIps must be non-null
     * because the loop iterates it directly. If building the JSON fails, this logs the error and
     * returns null.
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("d", domain);
            object.put("n", network);
            object.put("tl", ttl);
            object.put("et", expireTime);
            JSONArray array = new JSONArray();
            for (String ip : backIps) {
                array.put(ip);
            }
            object.put("ips", array);
            return object.toString();
        } catch (JSONException e) {
            DnsLogger.e("DomainInfo toJson", e);
        }
        return null;
    }

    /**
     * Null or empty input is ignored. A missing key becomes an empty string or zero, and an absent
     * ips array keeps the current backIps. The expiry is restored as stored rather than
     * recomputed, because ttl is assigned directly instead of through setTtl.
     */
    public void fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                domain = object.optString("d");
                network = object.optString("n");
                ttl = object.optInt("tl");
                expireTime = object.optLong("et");
                JSONArray array = object.optJSONArray("ips");
                if (array != null) {
                    backIps = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        backIps[i] = array.getString(i);
                    }
                }
            } catch (JSONException e) {
                DnsLogger.e("DomainInfo fromJson", e);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two records are equal when their ids match, and TextUtils.equals counts two null ids as
        // a match; otherwise Object identity decides.
        if (o == this || (o instanceof DomainInfo && TextUtils.equals(((DomainInfo) o).id, id))) {
            return true;
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "DomainInfo{" +
                "ttl=" + ttl +
                ", expireTime=" + expireTime +
                ", id='" + id + '\'' +
                ", domain='" + domain + '\'' +
                ", network='" + network + '\'' +
                ", backIps=" + Arrays.toString(backIps) +
                ", localIps=" + Arrays.toString(localIps) +
                '}';
    }
}
