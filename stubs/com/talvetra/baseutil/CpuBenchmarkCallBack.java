// Stand-in for the CPU benchmark library's result callback (the native benchmark is not available).
package com.talvetra.baseutil;

public interface CpuBenchmarkCallBack {
    void isSupportHEVC(boolean isSupport);

    void supportHEVCLevel(int hevcLevel);
}
