// Stand-in for the 3D engine's native XEGame handle.
package com.dorviria.xeengine.xnative;

public class XEGame {
    public XEGame(long nativePre) {
    }
}
