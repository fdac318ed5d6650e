// Stand-in for the 3D engine's native XEScene handle.
package com.dorviria.xeengine.xnative;

public class XEScene {
    long nativePre;

    public XEScene(long nativePre) {
        this.nativePre = nativePre;
    }
}
