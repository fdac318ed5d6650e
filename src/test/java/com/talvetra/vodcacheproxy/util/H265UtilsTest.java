package com.talvetra.vodcacheproxy.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class H265UtilsTest {

    private static void addDecoder(String name, String mime, int profile) {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = profile;
        level.level = CodecProfileLevel.HEVCMainTierLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 1280, 720))
                        .setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void probeResultIsStoredAtLoad() {
        addDecoder("c2.test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, 1);
        addDecoder("c2.test.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain10);
        assertTrue(H265Utils.localSupportH265MedicCodec);
    }

    @Test
    public void firstHevcDecoderDecides() {
        addDecoder("c2.test.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain10);
        assertTrue(H265Utils.isSurpportH265Dec());
        ShadowMediaCodecList.reset();
        assertFalse(H265Utils.isSurpportH265Dec());
        addDecoder("c2.test.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain);
        addDecoder("c2.other.hevc.decoder", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain10);
        assertFalse(H265Utils.isSurpportH265Dec());
        ShadowMediaCodecList.reset();
        addDecoder("OMX.MTK.VIDEO.DECODER.HEVC", MediaFormat.MIMETYPE_VIDEO_HEVC, CodecProfileLevel.HEVCProfileMain10);
        assertFalse(H265Utils.isSurpportH265Dec());
    }
}
