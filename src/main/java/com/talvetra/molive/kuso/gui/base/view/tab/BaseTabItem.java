/*
 * Holds tab settings read once from XML: the text, icon and custom layout resource come from the
 * BaseTabItem styleable in the constructor and are exposed as final fields.
 */
package com.talvetra.molive.kuso.gui.base.view.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ViewIds;

public class BaseTabItem extends View {
    public final CharSequence mText;
    public final Drawable mIcon;
    public final int mCustomLayout;

    public BaseTabItem(Context context) {
        this(context, null);
    }

    @SuppressWarnings("ResourceType")
    public BaseTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ViewIds.styleable.BaseTabItem,
                0, 0);

        mText = a.getText(2);
        mIcon = a.getDrawable(0);
        // Stays 0 when the attribute is absent, meaning no custom layout is given.
        mCustomLayout = a.getResourceId(1, 0);
        a.recycle();
    }
}
