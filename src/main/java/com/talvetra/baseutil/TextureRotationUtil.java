package com.talvetra.baseutil;

import android.app.Activity;
import android.view.Surface;

/**
 * Rotation of the screen, in degrees, for orienting camera textures.
 */
public class TextureRotationUtil {

    public static int getRotationAngle(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
