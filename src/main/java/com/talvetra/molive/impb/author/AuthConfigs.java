/*
 * Holds process-wide static auth settings: fixed V2 flags, three version numbers, and a mutable
 * IMJ auth version that defaults to 2 and can be changed at runtime.
 */
package com.talvetra.molive.impb.author;

/**
 * 鉴权相关设置
 */
public class AuthConfigs {
    /**
     * 是否启用Sauth V2版本
     */
    public static final boolean UseSauthV2 = true;

    /**
     * 是否启用momo Sauth V2版本
     */
    public static final boolean UseMomoSauthV2 = true;

    /**
     * sauth版本 1: sauth version = 1
     */
    public static final int SAUTH_VSERSION_V1 = 1;

    /**
     * sauth版本 2: sauth version = 2
     */
    public static final int SAUTH_VSERSION_V2 = 2;

    /**
     * sauth版本 3: sauth version = 3
     */
    public static final int SAUTH_VSERSION_V3 = 3;

    /**
     * setIMJSauth accepts any int; a value other than 2 or 3 makes both isIMJSauthV2 and
     * isIMJSauthV3 return false.
     */
    private static int IMJAuthVersion = SAUTH_VSERSION_V2;

    public static boolean isIMJSauthV3() {
        return IMJAuthVersion == SAUTH_VSERSION_V3;
    }

    public static boolean isIMJSauthV2() {
        return IMJAuthVersion == SAUTH_VSERSION_V2;
    }

    public static void setIMJSauth(int version) {
        IMJAuthVersion = version;
    }

    private static int LiveAuthVersion = 2;

    public static int getIMJAuthVersion() {
        return IMJAuthVersion;
    }

    /**
     * Resets only LiveAuthVersion; IMJAuthVersion keeps whatever setIMJSauth stored.
     */
    public static void retsetLiveAuthVersion() {
        LiveAuthVersion = SAUTH_VSERSION_V2;
    }
}
