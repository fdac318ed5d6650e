/*
 * A title bar view that inflates its layout into itself and forwards clicks on its back button and
 * right text to a single listener. Every constructor runs init, which registers this view as the
 * click handler; onClick then dispatches by view id. The listener is dropped on detach, so it must
 * be set again after reattachment. The text setters ignore empty strings and leave the previous
 * text in place.
 */
package com.talvetra.molive.kuso.gui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R

import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds

class BaseTitleBar : RelativeLayout, View.OnClickListener {

    /**
     * Receives clicks from the two clickable parts, routed through onClick.
     */
    interface BaseTitleBarClickListener {
        fun onBackClick()
        fun onRightButtonClick()
    }

    private var mTitleBarClickListener: BaseTitleBarClickListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Passing this as the parent adds the layout's views under this RelativeLayout, so later
        // findViewById calls search them.
        val inflate = View.inflate(context, R.layout.view_base_title_bar, this)
        val btnBack = inflate.findViewById<Button>(ViewIds.backBaseTitleBar)
        btnBack?.setOnClickListener(this)
        val rightView = inflate.findViewById<TextView>(ViewIds.rightBaseTitleBar)
        rightView?.setOnClickListener(this)
    }

    fun setBaseTitleBarClickListener(mTitleBarClickListener: BaseTitleBarClickListener) {
        this.mTitleBarClickListener = mTitleBarClickListener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clicks after reattachment reach no one until setBaseTitleBarClickListener is called
        // again.
        mTitleBarClickListener = null
    }

    fun setTitle(str: String) {
        // Empty input returns early, so this method cannot clear the title.
        if (StringUtils.isEmpty(str)) {
            return
        }
        val view = findViewById<View>(ViewIds.titleBaseTitleBar) as TextView?
        if (view != null) {
            view.text = str
        }
    }

    fun setRightViewText(str: String) {
        if (StringUtils.isEmpty(str)) {
            return
        }
        val textView = findViewById<View>(ViewIds.rightBaseTitleBar) as TextView?
        if (textView != null) {
            textView.text = str
        }
    }

    fun getTitleView(): TextView {
        // The cast throws when the title view is absent or is not a TextView.
        return findViewById<View>(ViewIds.titleBaseTitleBar) as TextView
    }

    fun getRightView(): View {
        return findViewById<TextView>(ViewIds.rightBaseTitleBar)
    }

    fun setRightViewTextColor(color: Int) {
        findViewById<View>(ViewIds.rightBaseTitleBar)?.let {
            val textView = it as TextView
            textView.setTextColor(color)
        }
    }


    @Instrumented
    override fun onClick(view: View) {
        // VdsAgent is told of the click before it is dispatched.
        VdsAgent.onClick(this, view)
        // Clicks on views whose ids match neither branch are ignored.
        when (view.id) {
            R.id.backBaseTitleBar -> {
                mTitleBarClickListener?.onBackClick()
            }
            R.id.rightBaseTitleBar -> {
                mTitleBarClickListener?.onRightButtonClick()
            }
        }
    }
}
