package com.talvetra.baseutil.hw;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's codecs for a MIME type, each with the color formats it takes.
 */
public class CodecManager {

    public static class Codec {
        public String name;
        public Integer[] formats;

        Codec(String name, Integer[] formats) {
            this.name = name;
            this.formats = formats;
        }
    }

    public static Codec[] findEncodersForMimeType(String mimeType) {
        return find(mimeType, true);
    }

    public static Codec[] findDecodersForMimeType(String mimeType) {
        return find(mimeType, false);
    }

    private static Codec[] find(String mimeType, boolean encoder) {
        List<Codec> codecs = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    int[] colors = info.getCapabilitiesForType(type).colorFormats;
                    Integer[] formats = new Integer[colors.length];
                    for (int i = 0; i < colors.length; i++) {
                        formats[i] = colors[i];
                    }
                    codecs.add(new Codec(info.getName(), formats));
                }
            }
        }
        return codecs.toArray(new Codec[0]);
    }
}
