package com.talvetra.molive.kuso.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.DensityUtil;

/**
 * A frame that tells how much of it is on screen, in percent of its height.
 */
public class CalculateVisibilityPercentFrameLayout extends FrameLayout {
    /** Height of the bottom tab bar that covers the lists of the main tabs. */
    private static final float MAIN_TAB_BAR_DP = 49f;

    private final Rect rect = new Rect();

    public CalculateVisibilityPercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With inMainTab the part under the bottom tab bar counts as hidden. */
    public int getVisibilityPercent(boolean inMainTab) {
        int height = getHeight();
        if (height <= 0 || !getGlobalVisibleRect(rect)) {
            return 0;
        }
        int visible = rect.height();
        if (inMainTab) {
            int barTop = getResources().getDisplayMetrics().heightPixels - DensityUtil.dp2px(MAIN_TAB_BAR_DP);
            visible -= Math.max(0, rect.bottom - Math.max(barTop, rect.top));
        }
        return Math.max(0, visible) * 100 / height;
    }
}
