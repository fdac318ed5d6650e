/*
 * Empty-state layout for lists that forwards a click on its text view to an EmptyViewListener.
 */
package com.talvetra.molive.kuso.gui.base.empty

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout

import unnamed.ViewIds

class ListEmptyView : BaseConstraintLayout {

    private var mListener: EmptyViewListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun initPositionAndViews() {
        // view may be null if the layout lacks the id, in which case no click is delivered.
        view?.setOnClickListener { mListener?.clickEmptyCallback() }
    }

    /**
     * Looked up by id on every access rather than cached.
     */
    val view: TextView? get() = findViewById(ViewIds.empty)

    /**
     * A null argument is ignored and keeps any earlier listener; the click lambda reads mListener
     * at click time, so a listener set later still receives clicks.
     */
    fun setListener(listener: EmptyViewListener?) {
        listener?.let { mListener = it }
    }

    override fun getLayout(): Int {
        return R.layout.list_empty_layout
    }

}
