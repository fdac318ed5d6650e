/*
 * A LinearLayout whose onLayout is empty, so the base class never positions its children during
 * layout.
 */
package com.talvetra.molive.kuso.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextMoveLayout extends LinearLayout {
    public TextMoveLayout(Context context) {
        super(context);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
