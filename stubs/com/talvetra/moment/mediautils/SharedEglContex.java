// Stand-in for the shared EGL context holder of the media core.
package com.talvetra.moment.mediautils;

import com.core.glcore.gl.EGL14Wrapper;

public class SharedEglContex {
    public EGL14Wrapper createSharedEglContex(Object surface) {
        return new EGL14Wrapper();
    }

    public void releaseSharedEglConetx() {
    }
}
