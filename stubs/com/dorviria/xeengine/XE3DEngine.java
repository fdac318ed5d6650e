// Stand-in for the native 3D/AR engine: never runs, so callers skip their native calls.
package com.dorviria.xeengine;

import android.content.Context;

public class XE3DEngine {
    private static final XE3DEngine sInstance = new XE3DEngine();

    public static XE3DEngine getInstance() {
        return sInstance;
    }

    public boolean isRunning() {
        return false;
    }

    public void setContext(Context context) {
    }

    public void queueEvent(Runnable r) {
        r.run();
    }
}
