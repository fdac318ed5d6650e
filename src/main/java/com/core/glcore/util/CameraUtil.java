package com.core.glcore.util;

import com.core.glcore.config.Size;

/**
 * Size arithmetic between the camera preview and the visual (screen) size.
 */
public class CameraUtil {

    /**
     * The preview turned by the camera rotation, cropped to the aspect ratio of the visual size.
     * With align16 the result is rounded down to multiples of 16.
     */
    public static Size rescalAspectRatio(Size preview, int rotation, Size visual, boolean align16) {
        Size rotated = rotate(preview, rotation);
        int w = rotated.getWidth();
        int h = rotated.getHeight();
        if (visual != null && visual.getWidth() > 0 && visual.getHeight() > 0 && w > 0 && h > 0) {
            if ((long) w * visual.getHeight() > (long) h * visual.getWidth()) {
                w = (int) ((long) h * visual.getWidth() / visual.getHeight());
            } else {
                h = (int) ((long) w * visual.getHeight() / visual.getWidth());
            }
        }
        if (align16) {
            w = w >> 4 << 4;
            h = h >> 4 << 4;
        }
        return new Size(w, h);
    }

    public static Size rescalAspectRatio(Size preview, int rotation, Size visual) {
        return rescalAspectRatio(preview, rotation, visual, true);
    }

    public static Size reScaleSize(Size video, Size visual, int rotation) {
        return rescalAspectRatio(video, rotation, visual, false);
    }

    private static Size rotate(Size size, int rotation) {
        if (rotation == 90 || rotation == 270) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return new Size(size.getWidth(), size.getHeight());
    }
}
