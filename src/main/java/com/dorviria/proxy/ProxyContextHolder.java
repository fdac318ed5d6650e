package com.dorviria.proxy;

import android.content.Context;

/**
 * The context the library fallback loader reads while ProxyPreload loads its native libraries.
 */
public class ProxyContextHolder {
    public static Context sContext;
}
