/*
 * Keeps a public static flag saying whether the device has a usable HEVC decoder, worked out once
 * when the class loads. The static block scans codecs only on API 21 or later and logs any
 * Throwable; in either case the flag stays false. Callers can overwrite the flag through the
 * setter.
 */
package com.talvetra.vodcacheproxy.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.talvetra.mdlog.MDLog;

public class H265Utils {

    private static final String KEY_H265_SUPPORT = "is_s_h265";
    private static final String KEY_H265_SUPPORT_LEVEL = "is_h265_level";
    private static final String KEY_H265_SUPPORT_SAVE_TIME = "h265support_save_time";

    public static boolean localSupportH265MedicCodec = false;
    private static Long lastSaveTime = null;
    private static boolean isRunning = false;

    private H265Utils() {
    }

    static {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localSupportH265MedicCodec = isSurpportH265Dec();
            }
        } catch (Throwable e) {
            MDLog.printErrStackTrace("ijkPlayer", e);
        }
    }

    /**
     * Returns the verdict of the first decoder that lists the HEVC MIME type, or false if none
     * does. It also returns false for the named MTK decoder or when the capability query throws.
     * Otherwise it returns true unless the highest listed profile equals HEVCProfileMain. A
     * decoder listing Main and Main10 gives Main10 and so true; one listing only Main gives false.
     */
    public static boolean isSurpportH265Dec() {
        int count = MediaCodecList.getCodecCount();
        MediaCodecInfo.CodecCapabilities capabilities = null;
        for (int i = 0; i < count; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                continue;
            }
            // Get the capabilities for a media type supported by this decoder
            String[] types = info.getSupportedTypes();
            if (types == null) {
                continue;
            }
            for (int j = 0; j < types.length; j++) {
                if (!(types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC))) {
                    continue;
                }

                if (info.getName().equalsIgnoreCase("OMX.MTK.VIDEO.DECODER.HEVC")){
                    return false;
                }

                try {
                    capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                } catch (Throwable t) {
                    t.printStackTrace();
                    return false;
                }

                // If no profile levels are available, this starting value stays; it differs from
                // HEVCProfileMain, so the method returns true.
                int profile = 10000000;
                if (capabilities != null && capabilities.profileLevels != null) {
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
                    profile = 0;
                    int level = 0;
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                        if (profileLevel != null) {
                            profile = Math.max(profile, profileLevel.profile);
                            level = Math.max(level, profileLevel.level);
                        }
                    }
                }

                return profile != MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;

            }
        }

        return false;

    }


    /**
     * Replaces the value the static scan found.
     */
    public static void setLocalSupportH265MedicCodec(boolean supportH265) {
        H265Utils.localSupportH265MedicCodec = supportH265;
    }
}
