// Stand-in for the 3D engine's native XEGame handle.
package com.dorviria.xeengine.xnative;

public class XEGame {
    long nativePre;

    public XEGame(long nativePre) {
        this.nativePre = nativePre;
    }
}
