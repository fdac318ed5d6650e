/*
 * Base for custom ConstraintLayout views: each constructor inflates the subclass's getLayout()
 * into this view, then calls initPositionAndViews. Both run inside the superclass constructor, so
 * a subclass's own property initializers have not run yet when these are called.
 */
package com.talvetra.molive.kuso.gui.base.view

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View

abstract class BaseConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, getLayout(), this)
        initPositionAndViews()
    }

    @LayoutRes
    abstract fun getLayout(): Int

    abstract fun initPositionAndViews()

}
