// Stand-in for the device/GPU benchmark that picks a recording resolution: decides nothing.
package com.talvetra.moment.mediautils;

import android.content.Context;

public class VideoResolutionSelector {
    public VideoResolutionSelector(String path, Context context) {
    }

    public int selectVideoResolution() { return -1; }

    public int getResolutionGpu() { return -1; }

    public int VideoResolutionForGreaterKitKat() { return 2; }

    public boolean isEnableFaceBeauty() { return true; }

    public int getFixedResolutionStrategy() { return -1; }

    public void decideResolutionStrategy(String firstFragment) {
    }
}
