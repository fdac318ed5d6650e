// Stand-in for the EGL10 context helper of the media core; holds no real EGL objects.
package com.core.glcore.gl;

public class EGL10Wrapper {
    public Object mEGLContext = new Object();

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
