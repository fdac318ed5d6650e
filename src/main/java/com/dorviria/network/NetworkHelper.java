package com.dorviria.network;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Network details the proxy adds to its task reports.
 */
public class NetworkHelper {

    /**
     * The device's DNS servers from the net.dns1 and net.dns2 system properties, joined with ",";
     * "" when none can be read.
     */
    public static String getDNS() {
        StringBuilder servers = new StringBuilder();
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String key : new String[]{"net.dns1", "net.dns2"}) {
                String server = (String) get.invoke(null, key);
                if (!TextUtils.isEmpty(server)) {
                    if (servers.length() > 0) {
                        servers.append(",");
                    }
                    servers.append(server);
                }
            }
        } catch (Exception e) {
            // no readable properties
        }
        return servers.toString();
    }
}
