/*
 * Footer view for a pull-to-refresh list that inflates ptr_foot_view_layout and switches its
 * footText view between a no-more hint, a loading hint and hidden, driven by the state constants
 * below.
 */
package com.talvetra.molive.kuso.gui.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.talvetra.molive.kuso.R

import unnamed.ViewIds

class BasePtrFootView : BaseConstraintLayout {

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayout(): Int {
        return R.layout.ptr_foot_view_layout
    }

    override fun initPositionAndViews() {

    }
    /**
     * Looks the text view up again on every read rather than caching it.
     */
    val footTextView: TextView?
        get() = findViewById<TextView>(ViewIds.id.footText)

    /**
     * Unknown state values leave the footer unchanged; STATE_NOSHOW uses INVISIBLE, so the footer
     * keeps its space in the layout.
     */
    fun changeState(state: Int) {
        when (state) {
            STATE_NOMORE -> {
                findViewById<TextView>(ViewIds.id.footText)?.visibility = android.view.View.VISIBLE
                findViewById<TextView>(ViewIds.id.footText)?.text = context?.getString(R.string.ptr_foot_view_hint_no_more)
            }
            STATE_LOADING -> {
                findViewById<TextView>(ViewIds.id.footText)?.visibility = android.view.View.VISIBLE
                findViewById<TextView>(ViewIds.id.footText)?.text = context?.getString(R.string.ptr_foot_view_hint_loading)
            }
            STATE_NOSHOW -> findViewById<TextView>(ViewIds.id.footText)?.visibility = android.view.View.INVISIBLE//不显示
        }
    }

    /**
     * Values accepted by changeState.
     */
    companion object {
        const val STATE_NOMORE = 0
        const val STATE_LOADING = 1
        const val STATE_NOSHOW = 2
    }
}
