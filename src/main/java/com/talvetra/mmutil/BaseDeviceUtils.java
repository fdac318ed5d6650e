package com.talvetra.mmutil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talvetra.mmutil.app.AppContext;

public class BaseDeviceUtils {

    /**
     * BSSID of the connected wifi access point, or null when it cannot be read.
     */
    public static String getBSSID() {
        try {
            WifiManager wm = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getBSSID();
        } catch (Exception e) {
            return null;
        }
    }
}
