// Stand-in for the Fabric SDK entry point (not served): starts the given kits locally.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart();
            }
        }
        return singleton;
    }
}
