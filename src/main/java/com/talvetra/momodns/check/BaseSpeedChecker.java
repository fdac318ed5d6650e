/*
 * Shared base for IP speed checkers. Subclasses implement startCheck to rank a host's IPs and
 * reuse getTestUrl to build a probe URL. The probe URL's scheme is picked by initConfig from the
 * host name. The two static maps are shared by every checker instance and hold a last-probe time
 * and a measured duration per key. INTERVAL_CHECK bounds how long a cached duration stays usable.
 * initConfig must run before getTestUrl, because isHttps is only set there.
 */
package com.talvetra.momodns.check;

import android.text.TextUtils;

import com.talvetra.mmutil.HostSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseSpeedChecker {

    /**
     * Read together with checkDurationCache, so entries in the two maps are set and removed as a
     * pair.
     */
    protected static Map<String,Long> checkLastTimeCache = new ConcurrentHashMap<>();

    protected static Map<String,Long> checkDurationCache = new ConcurrentHashMap<>();

    protected boolean isHttps;

    /**
     * 5 * 60 * 1000 = 300000, compared against differences of Utils.getCurrentTime values in
     * subclasses.
     */
    protected static final int INTERVAL_CHECK = 5 * 60 * 1000;

    /**
     * 开始测速
     * @return 经过测速过滤和排序的ip列表
     */
    public abstract String[] startCheck(String host, String[] iplist);

    /**
     * 停止测速
     */
    public abstract void stopCheck(String host);

    public static void clearCache() {
        checkLastTimeCache.clear();
        checkDurationCache.clear();
    }

    /**
     * Removes only keys equal to ip itself; entries whose key is ip plus a suffix stay in place.
     */
    public static void clearCache(String ip) {
        checkDurationCache.remove(ip);
        checkLastTimeCache.remove(ip);
    }

    /**
     * Eight listed host names get HTTPS, and any other host, null included, gets HTTP. isHttps is
     * per instance, so a checker reused across hosts must call this before each getTestUrl.
     */
    protected void initConfig(String host){
        if (TextUtils.equals("api.vendor.example",host)){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"file-api.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"game.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"game-api.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"oauth.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"mk.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"m.vendor.example")){
            setIsHttps(true);
        }else if (TextUtils.equals(host,"img.vendorcdn.example")){
            setIsHttps(true);
        }else {
            setIsHttps(false);
        }
    }

    protected String getTestUrl(String ip){
        String url;
        if (isHttps){
            url = "https://" + ip + "/nb/ping.txt";
        }else {
            url = "http://" + ip + "/nb/ping.txt";
        }
        return HostSetting.apply(url);
    }

    protected void setIsHttps(boolean https){
        this.isHttps = https;
    }

}
