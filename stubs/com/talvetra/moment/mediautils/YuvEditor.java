// Stand-in for the native YUV conversion library: NV21 to ARGB bytes in Java.
package com.talvetra.moment.mediautils;

public class YuvEditor {
    private static final YuvEditor sDefault = new YuvEditor();

    public static YuvEditor getDefault() {
        return sDefault;
    }

    public byte[] ConvertNV21ToARGB(byte[] nv21, int width, int height) {
        byte[] argb = new byte[width * height * 4];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                int uv = width * height + (j / 2) * width + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int o = (j * width + i) * 4;
                argb[o] = (byte) 255;
                argb[o + 1] = clamp((298 * y + 409 * v + 128) >> 8);
                argb[o + 2] = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                argb[o + 3] = clamp((298 * y + 516 * u + 128) >> 8);
            }
        }
        return argb;
    }

    private static byte clamp(int c) {
        return (byte) Math.max(0, Math.min(255, c));
    }
}
