/*
 * Answers whether the device can decode H.265 from three sources: a MediaCodec probe run once at
 * class load, plus a boolean and a level stored in the "app_preference" store by a CPU benchmark.
 * runH265Support starts that benchmark at most once every six hours. It does this with an
 * isRunning flag and a lastSaveTime that is read lazily from preferences. The benchmark callbacks
 * write the results, and isSupportH265 later reads them back.
 */
package com.talvetra.molive.kuso.gui.edit.player.performance;

import android.os.Build;

import com.talvetra.baseutil.CpuBenchmarkCallBack;
import com.talvetra.baseutil.CpuBenchmarkUtils;
import com.talvetra.mmutil.task.ThreadUtils;
import com.talvetra.moment.mediautils.MediaCodecWrapper;

import unnamed.AppLogger;
import unnamed.PreferenceHelper;

/**
 * 提供获取H265解码能力帮助类
 * 根据系统接口mediacodec判断是否支持265解码
 * 根据CPU性能测试判断是否支持265解码
 */

@SuppressWarnings("all")
public class H265Utils {

    /**
     * Preference keys for the benchmark's support flag and the time that flag was saved, in
     * milliseconds.
     */
    private static final String KEY_H265_SUPPORT = "is_s_h265";
    private static final String KEY_H265_SUPPORT_SAVE_TIME = "h265support_save_time";

    /**
     * Null until the first runH265Support call loads it, then kept in memory and updated by the
     * benchmark callback.
     */
    private static Long lastSaveTime;
    /**
     * Stops a second benchmark from starting while one is in flight.
     */
    private static boolean isRunning = false;

    //h265支持等级
    private static final String KEY_H265_SUPPORT_LEVEL = "is_h265_level";

    // 系统mediacodec是否支持h265
    public static boolean localSupportH265MedicCodec;

    static {
        // On API levels below 21, or if the probe throws anything, the flag stays false.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                localSupportH265MedicCodec = MediaCodecWrapper.isSurpportH265Dec();
            }
        } catch (Throwable throwable) {
        }

    }

    private H265Utils() {
    }


    /**
     * 是否支持H265解码
     *
     * @return 支持返回1，否则返回0
     */
    public static int isSupportH265() {

        int level = PreferenceHelper.open("app_preference").getInt(KEY_H265_SUPPORT_LEVEL, 0);
        boolean kusoResult = PreferenceHelper.open("app_preference").getBoolean(KEY_H265_SUPPORT, false);
        // Any one source is enough. For example, if the benchmark flag is false and the codec
        // probe is false but the level is 1, the result is 1. A level of 0 or 2 adds nothing.
        return kusoResult || localSupportH265MedicCodec || level == 1 ? 1 : 0;
    }

    /**
     * 启动手机h265硬件解码支持探测
     */
    public static void runH265Support() {
        if (isRunning) return;
        if (lastSaveTime == null) {
            lastSaveTime = PreferenceHelper.open("app_preference").getLong(KEY_H265_SUPPORT_SAVE_TIME, 0L);
        }
        //每隔6个小时更新一次
        if (Math.abs(System.currentTimeMillis() - lastSaveTime) < 6 * 60 * 60 * 1000L) {
            return;
        }
        // The flag is set before scheduling, so calls made while the task waits return at the
        // first check.
        isRunning = true;
        ThreadUtils.execute(ThreadUtils.TYPE_INNER, new Runnable() {
            @Override
            public void run() {
                try {
                    CpuBenchmarkUtils tool = new CpuBenchmarkUtils();
                    tool.setCpuBenchmarkCallBack(new CpuBenchmarkCallBack() {
                        @Override
                        public void isSupportHEVC(boolean isSupport) {
                            AppLogger.warn("H265Utils", String.format("手机%s H265 from kuso ", (isSupport ? "支持" : "不支持")));
                            PreferenceHelper.open("app_preference").put(KEY_H265_SUPPORT, isSupport);
                            // Only this callback advances the timestamp. If isSupportHEVC is never
                            // called, the next call after isRunning clears runs the benchmark
                            // again.
                            lastSaveTime = System.currentTimeMillis();
                            PreferenceHelper.open("app_preference").put(KEY_H265_SUPPORT_SAVE_TIME, lastSaveTime);
                            isRunning = false;
                        }

                        @Override
                        public void supportHEVCLevel(int hevcLevel) {
                            // The level is stored without its own timestamp, and only the value 1
                            // counts as support.
                            PreferenceHelper.open("app_preference").put(KEY_H265_SUPPORT_LEVEL, hevcLevel);
                        }
                    });
                    tool.calculateCpuPerformance();
                } catch (Exception e) {
                } finally {
                    // This clears the flag even when the benchmark throws, since the exception is
                    // swallowed.
                    isRunning = false;
                }
            }
        });
    }
}
