/*
 * Header view that shows saved search history as chips in a FlexboxLayout, with a clear button
 * guarded by a confirm dialog. initCache rebuilds everything from SearchHistoryCache. It empties
 * the container, shows or hides the title, clear button and container together, and adds one
 * SearchRecommendTextView per non-empty entry. Tapping a chip dispatches a CommonSearchEvent
 * carrying that entry. Confirming the clear dialog empties the cache and hides the same three
 * views, so both paths keep them in step.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import com.talvetra.molive.kuso.gui.search.CommonSearchEvent

import unnamed.ViewIds
import unnamed.ButtonsDialog
import com.talvetra.mmutil.StringUtils

class SearchRecommendFragmentHeadView : BaseConstraintLayout {


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The clear listener is wired once here, while the history chips are rebuilt on every
     * initCache call.
     */
    override fun initPositionAndViews() {
        findViewById<TextView>(ViewIds.historyClear)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The cache is cleared before the views, so a later initCache finds nothing and
                // keeps the section hidden.
                var clearDialog = ButtonsDialog.createConfirmCancelDialog(context, context?.getString(R.string.title_search_clear_whether),
                        DialogInterface.OnClickListener { dialog, which ->
                            SearchHistoryCache.clearCache()
                            findViewById<FlexboxLayout>(ViewIds.historyContainer)?.removeAllViews()
                            findViewById<TextView>(ViewIds.historyTitle)?.run {
                                visibility = View.GONE
                            }
                            findViewById<TextView>(ViewIds.historyClear)?.run {
                                visibility = View.GONE
                            }
                            findViewById<FlexboxLayout>(ViewIds.historyContainer)?.run {
                                visibility = View.GONE
                            }
                        })
                clearDialog.show()

            }

        })
    }

    fun initCache() {
        // Clearing first stops repeated calls, one per fragment visibility, from stacking
        // duplicate chips.
        findViewById<FlexboxLayout>(ViewIds.historyContainer)?.removeAllViews()
        var list = SearchHistoryCache.getCacheList()
        // The section's visibility depends on list size alone, not on entry content.
        if (null != list && !list.isEmpty()) {
            findViewById<TextView>(ViewIds.historyTitle)?.run {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(ViewIds.historyClear)?.run {
                visibility = View.VISIBLE
            }
            findViewById<FlexboxLayout>(ViewIds.historyContainer)?.run {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(ViewIds.historyTitle)?.run {
                visibility = View.GONE
            }
            findViewById<TextView>(ViewIds.historyClear)?.run {
                visibility = View.GONE
            }
            findViewById<FlexboxLayout>(ViewIds.historyContainer)?.run {
                visibility = View.GONE
            }
        }
        // Blank entries get no chip but still count above, so ["", "cat"] shows the section with
        // one chip "cat", and [""] shows the title over an empty container.
        list?.forEach { it ->
            if (!StringUtils.isEmpty(it)) {
                context?.let { context ->


                    val textv = SearchRecommendTextView(context)
                    textv.setText(it)
                    findViewById<FlexboxLayout>(ViewIds.historyContainer)?.addView(textv)
                    textv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The chip's own entry text is sent through NotifyDispatcher, so this
                            // view holds no reference to whatever handles the search.
                            NotifyDispatcher.dispatch(CommonSearchEvent(it))

                        }
                    })
                }
            }


        }
    }

    override fun getLayout(): Int {
        return R.layout.view_recommend_fragment_head
    }
}
