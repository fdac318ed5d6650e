/*
 * Centred dialog of 300 by 130 dp that shows a hint about like counts, with a name and a number
 * filled into a string resource, and closes from its affirm button. Only the single-argument
 * constructor stores the context in mActivity. setHintText needs that context to load the format
 * string and otherwise does nothing. dismiss clears mActivity, so the text must be set before
 * dismissing.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseDialog
import unnamed.DensityUtil
import unnamed.ViewIds

/**
 * 他人主页点赞次数提示
 */
class ProfileLikeHintDialog : BaseDialog, View.OnClickListener {

    constructor(context: Context?): super(context, R.style.BaseDialogStyle) {
        // The other two constructors leave mActivity null, so setHintText silently does nothing
        // for dialogs built with them.
        mActivity = context
    }

    constructor(context: Context?, themeResId: Int): super(context, themeResId)

    constructor(context: Context?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): super(context, cancelable, cancelListener)

    var mActivity: Context? = null

    override fun getLayout(): Int = R.layout.dialog_profile_like_hint

    override fun initPositionAndViews() {
        // Window attributes are copied, edited and reassigned so that gravity and the dp-converted
        // size take effect.
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = DensityUtil.dp2px(300f)
        params.height = DensityUtil.dp2px(130f)
        window.attributes = params
        findViewById<TextView?>(ViewIds.affirm)?.setOnClickListener(this)
    }

    fun setHintText(name: String, likeCount: Int) {
        // Returns quietly when no context is held, for example after dismiss.
        val activity = mActivity ?: return
        findViewById<TextView?>(ViewIds.likeText)?.let {
            // The format string receives the name first and the count second.
            it.text = String.format(activity.getString(R.string.profile_like_hint_dialog_text), name, likeCount)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.affirm) {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Releases the held context once the dialog closes.
        mActivity = null
    }
}
