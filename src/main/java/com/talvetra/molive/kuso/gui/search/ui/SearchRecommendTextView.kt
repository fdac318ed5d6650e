/*
 * A single history chip: BaseConstraintLayout inflates view_search_recommend_text, and setText
 * fills its text view.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout

import unnamed.ViewIds

class SearchRecommendTextView : BaseConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun getLayout(): Int {
        return R.layout.view_search_recommend_text
    }

    override fun initPositionAndViews() {
    }

    /**
     * A null string returns early, leaving any earlier text shown.
     */
    fun setText(text: String?) {
        if (null == text) {
            return
        }
        findViewById<TextView>(ViewIds.text)?.text = text
    }

}
