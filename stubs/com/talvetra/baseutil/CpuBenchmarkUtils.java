// Stand-in for the native CPU benchmark: runs no benchmark; HEVC support is whether the platform has an HEVC decoder.
package com.talvetra.baseutil;

import com.talvetra.moment.mediautils.MediaCodecWrapper;

public class CpuBenchmarkUtils {
    private CpuBenchmarkCallBack callBack;

    public void setCpuBenchmarkCallBack(CpuBenchmarkCallBack callBack) {
        this.callBack = callBack;
    }

    public void calculateCpuPerformance() {
        if (callBack != null) {
            callBack.isSupportHEVC(MediaCodecWrapper.isSurpportH265Dec());
        }
    }
}
