/*
 * Abstract ConstraintLayout base whose constructors all inflate the layout resource given by
 * getLayout() into this view, then call initPositionAndViews() so the subclass can set up its
 * positions and views.
 */
package com.talvetra.molive.kuso.gui.videolist.anim

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View

abstract class BaseConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context) {
        // Inflation must come before initPositionAndViews so the hook can find the inflated child
        // views.
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    protected abstract fun initPositionAndViews()
    protected abstract fun getLayout():Int
}
