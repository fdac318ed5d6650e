/*
 * Shows a full-screen, bottom-aligned dialog where the user types a reply, then posts the trimmed
 * text with CommitReplyRequest using the opus and parent-comment ids stored by setVideoId. On open
 * it focuses the edit text and asks for the soft keyboard. A global layout listener measures how
 * much of the container the keyboard covers and resizes hintView to match, so the input sits above
 * the keyboard. The dialog dismisses when the keyboard closes again, the container is tapped, the
 * input loses focus, back is pressed, or send is tapped.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.CommitReplyRequest
import com.talvetra.molive.kuso.gui.base.view.BaseDialog

import kotlinx.android.synthetic.main.dialog_edit_text_list.*

import unnamed.ApiCallback
import unnamed.DensityUtil
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class ReplyEditTextDialog : BaseDialog {
    /**
     * Both ids start empty and are sent as they are if setVideoId was never called.
     */
    var mOpusid: String = ""
    var mPcmtId: String = ""
    /**
     * Set on every keyboard show/hide transition and cleared just before the layout listener
     * dismisses the dialog.
     */
    var isopened = false

    constructor(context: Context?) : super(context, R.style.BaseDialogStyle) {}

    constructor(context: Context?, cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, onCancelListener) {}

    constructor(context: Context?, themeResId: Int) : super(context, themeResId) {}

    override fun initPositionAndViews() {
        // The window is sized to the full screen reported by DensityUtil, with bottom gravity, so
        // the container covers everything and the keyboard-height math below can work.
        val attr = window.attributes
        attr.width = DensityUtil.getScreenWidth()
        attr.height = DensityUtil.getScreenHeight()
        attr.gravity = Gravity.BOTTOM
        window.attributes = attr


        // The listener is registered before the keyboard is requested, so the layout pass caused
        // by the keyboard appearing is observed.
        setSoftPosition()

        container?.setOnClickListener {  dismiss() }

        // Focus must be on editText before showSoftKey, because showSoftInput targets the focused
        // view.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        showSoftKey()

        editText?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus){
                dismiss()
            }
        }

        // The dialog is dismissed right after the request is issued, not when it answers; blank
        // input only shows a toast and still dismisses.
        send?.setOnClickListener {
            addReplyRequest()
            dismiss()
        }
    }

    /**
     * A null argument leaves the previously stored id unchanged.
     */
    fun setVideoId(opusid: String?, pcmtid: String?){
        if (opusid != null){
            mOpusid= opusid
        }
        if (pcmtid != null){
            mPcmtId= pcmtid
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_edit_text_list
    }

    private fun showSoftKey() {
        val inputManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    var stateBarHeight: Int = 0
    /**
     * Keyboard-shown state from the previous layout pass, starting false, so only changes in state
     * trigger a resize.
     */
    var isVisiableForLast = false
    private fun setSoftPosition() {
        container?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                container.getWindowVisibleDisplayFrame(r)
                val visiableHeight = r.bottom - r.top
                val height = container.height
                // For example, a container 2000 px tall with a visible frame of 1200 px gives
                // keyHeight 800 and ratio 0.6, so the keyboard counts as shown.
                val keyHeight = height - visiableHeight
                // the soft keyboard counts as shown when less than 80% of the container is visible
                val ratio: Double = (visiableHeight.toDouble()) / height
                val visiable: Boolean
                if (ratio < 0.8) visiable = true else visiable = false

                // hintView takes the keyboard height only on a state change; on the change back to
                // hidden, keyHeight is near 0, which is what lets the check below fire.
                if (visiable != isVisiableForLast) {
                    val layoutParams = hintView?.layoutParams
                    layoutParams?.height = keyHeight
                    hintView.layoutParams = layoutParams
                    isopened = true
                }
                isVisiableForLast = visiable

                // Once a transition has happened, a keyHeight under 100 px means the keyboard has
                // closed, so the dialog closes with it.
                if (isopened && keyHeight < 100) {
                    isopened = false
                    this@ReplyEditTextDialog.dismiss()
                }
            }
        })
    }


    /**
     * Reads the platform status_bar_height dimen in pixels, returning -1 when that resource id
     * cannot be found.
     */
    fun getStateBar(): Int {
        var result = -1
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Surrounding whitespace is trimmed, so input made only of spaces counts as empty and sends
     * nothing.
     */
    private fun addReplyRequest() {
        val text = editText.text.toString()
        var repl_msg = text.trim()
        if (!StringUtils.isEmpty(repl_msg)){
            addReply(mOpusid,repl_msg,mPcmtId)
        } else{
            ToastUtils.show("内容为空")
        }
    }

    private fun addReply(vid: String, content: String, pcmt_id: String) {
        // Only onSuccess is overridden: a success shows a toast and dismisses the dialog.
        CommitReplyRequest(vid,content,pcmt_id).tryHoldBy(this).execute(object : ApiCallback<Any?>(){
            override fun onSuccess(t: Any?) {
                super.onSuccess(t)
                ToastUtils.show("评论成功")
                this@ReplyEditTextDialog.dismiss()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first back press (repeatCount 0) dismisses; false is returned in every case, so
        // the key is reported as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!=null && event.repeatCount == 0){
            dismiss()
        }
        return false
    }

}
