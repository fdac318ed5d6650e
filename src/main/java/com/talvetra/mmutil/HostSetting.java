package com.talvetra.mmutil;

/**
 * Reads the "kuso.host" system property (host:port). When it is set, urls of the program's own
 * outside hosts are sent to http://<kuso.host> with the same path and query.
 */
public class HostSetting {
    public static final String PROPERTY = "kuso.host";

    public static String apply(String url) {
        String setting = System.getProperty(PROPERTY);
        if (StringUtils.isEmpty(setting) || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return "http://" + setting + (path < 0 ? "" : url.substring(path));
    }

    public static String host() {
        String setting = System.getProperty(PROPERTY);
        if (StringUtils.isEmpty(setting)) {
            return null;
        }
        int colon = setting.lastIndexOf(':');
        return colon < 0 ? setting : setting.substring(0, colon);
    }

    public static int port() {
        String setting = System.getProperty(PROPERTY);
        int colon = setting == null ? -1 : setting.lastIndexOf(':');
        return colon < 0 ? -1 : Integer.parseInt(setting.substring(colon + 1));
    }
}
