// Stand-in for the EGL10 context helper of the media core; holds no real EGL objects.
package com.core.glcore.gl;

public class EGL10Wrapper {
    private static EGL10Wrapper sGlobal;
    public Object mEGLContext = new Object();

    public static synchronized EGL10Wrapper getGloableContex() {
        if (sGlobal == null) {
            sGlobal = new EGL10Wrapper();
        }
        return sGlobal;
    }

    public static synchronized void release() {
        sGlobal = null;
    }

    public boolean createDummyScreenEgl(Object sharedContext) {
        return true;
    }

    public boolean createDummyScreenEgl() {
        return true;
    }

    public boolean createMediaCodecEgl(Object sharedContext, android.view.Surface surface) {
        return true;
    }

    public boolean createScreenEgl(Object sharedContext, Object surface) {
        return true;
    }

    public void makeCurrent() {
    }

    public void swapBuffer() {
    }

    public void releaseEgl() {
    }
}
