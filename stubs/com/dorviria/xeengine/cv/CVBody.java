// Stand-in for the 3D engine's body input.
package com.dorviria.xeengine.cv;

import java.util.List;

public class CVBody {
    public static void setBodys(List<float[]> bodys) {
    }
}
