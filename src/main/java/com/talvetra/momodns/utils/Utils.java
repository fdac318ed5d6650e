/*
 * Holds process-wide state for the DNS module: the application Context, an optional HTTP
 * requester, resolver priority constants and enable flags, and a cached description of the current
 * network. The description is the Wi-Fi BSSID on Wi-Fi and the operator number from getSP
 * otherwise. onNetworkChanged recomputes it and clears the DNS manager's cache. init must run
 * before anything that needs the Context, such as SPUtil or getSP.
 */
package com.talvetra.momodns.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.mmutil.BaseDeviceUtils;
import com.talvetra.mmutil.NetUtils;
import com.talvetra.momodns.IHttpRequester;
import com.talvetra.momodns.search.DNSManager;

public class Utils {
    public static final int LOCAL_TTL_DEFAULT = 100;


    public static final int DNS_PRIORITY_LOCAL = 8;
    public static final int DNS_PRIORITY_SYSTEM = 9;
    public static final int DNS_PRIORITY_MOMO = 10;

    public static boolean DNS_SUPPORT_LOCAL = true;
    public static boolean DNS_SUPPORT_SYSTEM = true;
    public static boolean DNS_SUPPORT_MOMO = true;

    /**
     * Cache for obtainNetworkDes; null or empty means it is recomputed on the next getNetWorkDes
     * call.
     */
    private static String networkDes;

    /**
     * 获取当前运行环境的Context
     */
    public static Context getContext() {
        return sContext;
    }

    public static IHttpRequester sHttpRequester;


    public static Context sContext;


    /**
     * 初始化Application的Context
     */
    public static void init(Context context) {
        Utils.sContext = context;
    }

    public static void onNetworkChanged() {
        networkDes = obtainNetworkDes();
        // Clearing the cache keeps addresses resolved on the previous network from being reused on
        // the new one.
        DNSManager.getInstance().clearCache();
    }

    private static String obtainNetworkDes() {
        if (NetUtils.isWifi()) {
            return BaseDeviceUtils.getBSSID();
        } else {
            // On mobile data the description is the operator number as text, for example "2", and
            // every unrecognised operator shares "0".
            return String.valueOf(Utils.getSP());
        }
    }


    public static String getNetWorkDes() {
        if (!TextUtils.isEmpty(networkDes)) {
            return networkDes;
        }

        networkDes = obtainNetworkDes();
        return networkDes;

    }


    /**
     * Returns 1, 2 or 3 for the listed operator codes, and 0 when the context is unset, the code
     * is unknown or the lookup throws.
     */
    public static int getSP() {
        int sp = 0;
        if (sContext != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
                String IMSI = telephonyManager.getSimOperator();
                if (IMSI != null) {
                    if (IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007") || IMSI.equals("46020")) {
                        // 中国移动
                        sp = 1;
                    } else if (IMSI.equals("46001") || IMSI.equals("46006")) {
                        // 中国联通
                        sp = 2;
                    } else if (IMSI.equals("46003") || IMSI.equals("46005")) {
                        // 中国电信
                        sp = 3;
                    }
                }
            } catch (Exception e) {
                DnsLogger.e(e);
            }
        }
        return sp;
    }

    public static long getCurrentTime() {
        // Monotonic milliseconds from System.nanoTime, fit only for measuring intervals and not
        // for wall-clock time. Math.pow(10, 6) cast to int is 1,000,000, so 5,000,000,000 ns gives
        // 5000.
        return System.nanoTime() / (int) Math.pow(10, 6);
    }

    public static void setHttpRequester(IHttpRequester requester) {
        sHttpRequester = requester;
    }
}
