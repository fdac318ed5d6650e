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
}
