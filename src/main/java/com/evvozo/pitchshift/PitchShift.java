package com.evvozo.pitchshift;

import unnamed.PitchTuneParams;

/**
 * Pitch Shift Class
 */
public class PitchShift {

    static {
        // Runs on first use of the class, so a missing library fails there rather than at a later
        // native call.
        System.loadLibrary("MOMOPitchShift");
    }

    private PitchShift() {
    }

    private static PitchShift instance = null;

    /**
     * Creates the instance on first call. No lock is taken.
     */
    public static PitchShift getInstance() {
        if (instance == null) {
            instance = new PitchShift();
        }

        return instance;
    }

    /**
     * nativeRelease runs only while an instance exists, so a second release() in a row does
     * nothing. A later getInstance() builds a fresh instance.
     */
    public static void release() {
        if (instance != null) {
            nativeRelease();
            instance = null;
        }
    }

    /**
     * 初始化
     * @param params 音调变化参数
     */
    public void init(PitchTuneParams params) {
        nativeInit(params);
    }

    /**
     * 音频处理
     * @param in 输入数据
     * @param len 输入数据长度
     * @param params 音调变化参数
     * @param out 处理完的数据
     * @param outArrayLen 处理完的数据长度
     */
    public void process(byte[] in, int len, PitchTuneParams params, byte[] out, int[] outArrayLen) {
        // out and outArrayLen are filled by the native side. Nothing is allocated here.
        nativeProcess(in, len, params, out, outArrayLen);
    }



    public static native void nativeInit(PitchTuneParams param);

    public static native void nativeProcess(byte[] in, int len, PitchTuneParams param, byte[] out, int[] outarraylen);

    public static native void nativeRelease();
}
