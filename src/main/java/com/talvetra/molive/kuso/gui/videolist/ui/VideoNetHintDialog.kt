/*
 * A centered confirmation dialog whose two buttons forward to a NetAffirmAListener: affirm calls
 * startPlay and cancel calls stopPlay. Clicks do not dismiss the dialog, and with no listener set
 * they do nothing.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseDialog
import unnamed.DensityUtil
import unnamed.ViewIds

class VideoNetHintDialog :BaseDialog, View.OnClickListener {

    /**
     * Only the one-argument constructor sets this, and dismiss clears it; while it is null, the
     * hint text from the layout stays unchanged.
     */
    var mActivity: Context? = null
    var mListener: NetAffirmAListener? = null

    constructor(activity: Context?):super(activity,R.style.BaseDialogStyle){
        this.mActivity = activity
    }
    constructor(context: Context?, themeResId: Int) : super(context, themeResId)
    constructor(context: Context?,
                cancelable: Boolean,
                cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun getLayout(): Int {
        return R.layout.dialog_video_net_hint
    }

    override fun initPositionAndViews() {
        // The edited attributes are assigned back to the window so the centering and the 300 by
        // 130 dp size take effect.
        window.attributes.also {
            it.gravity = Gravity.CENTER
            it.width = DensityUtil.dp2px(300F)
            it.height = DensityUtil.dp2px(130F)
            window.attributes = it
        }
        mActivity?.let {
            // The hint text is read from the stored context, so dialogs built with the other two
            // constructors skip this step.
            findViewById<TextView>(ViewIds.id.hintText)?.apply {
                text = it.getString(R.string.video_net_hint_title)
            }
        }
        findViewById<TextView>(ViewIds.id.cancel)?.setOnClickListener(this)
        findViewById<TextView>(ViewIds.id.affirm)?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.affirm -> mListener?.startPlay()
            R.id.cancel -> mListener?.stopPlay()
            else -> {}
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Drops the stored context once the dialog is dismissed; any later initPositionAndViews
        // call would then skip setting the hint text.
        mActivity = null
    }

    fun setNetAffirmAListener(listener: NetAffirmAListener){
        this.mListener = listener
    }

    interface NetAffirmAListener{
        fun startPlay()

        fun stopPlay()
    }
}
