/*
 * Draws rounded rectangles with the platform call on API 21 and later, and with a hand-built path
 * before that; it also reports whether path clipping can be used on a canvas.
 */
package com.talvetra.molive.kuso.gui.videodraft;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

public class CanvasUtils {
    public static void drawRoundRect(Canvas canvas, Paint paint, RectF rect, float cornerRadius) {
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            // Traces the outline clockwise, using quadratic curves whose control points are the
            // rectangle's corners; for rect 0,0,100,50 with radius 10 it starts at (10,0), runs to
            // (90,0), then curves to (100,10).
            Path path = new Path();
            path.moveTo(rect.left + cornerRadius, rect.top);
            path.lineTo(rect.right - cornerRadius, rect.top);
            path.quadTo(rect.right, rect.top, rect.right, rect.top + cornerRadius);
            path.lineTo(rect.right, rect.bottom - cornerRadius);
            path.quadTo(rect.right, rect.bottom, rect.right - cornerRadius, rect.bottom);
            path.lineTo(rect.left + cornerRadius, rect.bottom);
            path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - cornerRadius);
            path.lineTo(rect.left, rect.top + cornerRadius);
            path.quadTo(rect.left, rect.top, rect.left + cornerRadius, rect.top);

            canvas.drawPath(path, paint);
        }
    }

    public static boolean isSupportClippath(Canvas canvas) {
        // This is true for any software canvas; a hardware-accelerated canvas needs API 18
        // (JELLY_BEAN_MR2) or later.
        return !canvas.isHardwareAccelerated() ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
