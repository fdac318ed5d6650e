// Stand-in for the EGL14 context helper of the media core; holds no real EGL objects.
package com.core.glcore.gl;

public class EGL14Wrapper {
    private static EGL14Wrapper sGlobal;
    public android.opengl.EGLContext mEGLContext;

    public static synchronized EGL14Wrapper getGloableContex() {
        if (sGlobal == null) {
            sGlobal = new EGL14Wrapper();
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
