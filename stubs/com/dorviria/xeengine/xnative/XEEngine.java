// Stand-in for the 3D engine's native XEEngine handle.
package com.dorviria.xeengine.xnative;

public class XEEngine {
    public XEEngine(long nativePre) {
    }
}
