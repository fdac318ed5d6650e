/*
 * Full-screen reply dialog: setup opens the soft keyboard, and a global layout listener on the
 * container compares the visible window frame with the container height to tell when the keyboard
 * shows or hides. When it shows, the input bar is pinned above it and any saved draft is restored.
 * Once it closes, the draft is saved and the dialog dismissed. setParams supplies the target ids
 * and hint, and tapping send posts a CommitReplyRequest whose success or error also dismisses the
 * dialog.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.CommitReplyRequest
import com.talvetra.molive.kuso.gui.base.view.BaseDialog

import unnamed.ApiCallback
import unnamed.DensityUtil
import unnamed.KeyboardUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

class EditDialog: BaseDialog, View.OnClickListener{

    var mActivity:Activity?=null
    /**
     * Target id for the reply; addReply sends nothing while it is null or empty.
     */
    var mOpusid:String?=""
    var mPcmtId:String?=""

    /**
     * Trimmed draft written by hideEditText and put back by showEditText when non-empty.
     */
    var lastContent:String?=""


    /**
     * Keyboard visibility from the previous layout pass; only a change against it calls
     * showEditText.
     */
    var isVisiableForLast = false
    /**
     * Set once a visibility change is handled, so the dialog cannot close on an early layout pass
     * before the keyboard has appeared.
     */
    var isopened = false

    constructor(activity: Activity?):super(activity,R.style.BaseDialogStyle){
        mActivity = activity
    }

    override fun getLayout(): Int {
        return R.layout.dialog_edit_reply
    }

    override fun initPositionAndViews() {

        val params = window.attributes
        params.width = DensityUtil.getScreenWidth()
        params.height = DensityUtil.getScreenHeight()

        // The listener is registered before showSoftKey so the layout change caused by the
        // keyboard opening is caught.
        addGlobalListener()

        findViewById<RelativeLayout?>(ViewIds.id.container)?.setOnClickListener(this)
        findViewById<ImageView?>(ViewIds.id.sendReply)?.setOnClickListener(this)

        // Clearing FLAG_ALT_FOCUSABLE_IM and requesting an always-visible soft input let the
        // keyboard open over this dialog.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        showSoftKey()
    }

    fun setParams(opusid:String?,pcmtId:String?,secondUserName:String?){
        mOpusid = opusid
        mPcmtId = pcmtId
        secondUserName?.let { findViewById<EditText>(ViewIds.id.editTextReply).setHint("@"+secondUserName)  }
    }

    fun showSoftKey(){
        findViewById<EditText>(ViewIds.id.editTextReply).isFocusable = true
        findViewById<EditText>(ViewIds.id.editTextReply).isFocusableInTouchMode = true
        findViewById<EditText>(ViewIds.id.editTextReply).requestFocus()
        // The field is emptied here; a saved draft returns through showEditText once the listener
        // sees the keyboard.
        findViewById<EditText>(ViewIds.id.editTextReply).setText("")
        KeyboardUtils.showKeyboard(mActivity,findViewById<EditText>(ViewIds.id.editTextReply))
    }

    private fun showEditText(marginBottom: Int?) {
        // A 50dp bar with 2dp side margins, lifted by marginBottom pixels so it sits on the
        // keyboard; null means flush with the bottom.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50f))
        params.setMargins(DensityUtil.dp2px(2f), 0, DensityUtil.dp2px(2f), marginBottom ?: 0)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        findViewById<RelativeLayout>(ViewIds.id.softInputContainer).layoutParams = params
        if (!StringUtils.isEmpty(lastContent)){
            findViewById<EditText>(ViewIds.id.editTextReply).setText(lastContent)
        }
    }

    private fun hideEditText() {
        val editText = findViewById<EditText>(ViewIds.id.editTextReply)
        // Saved trimmed, so whitespace-only text counts as empty and is not restored.
        lastContent = editText?.text?.trim().toString()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.id.editTextReply).windowToken, 0)
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(0f))
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.setMargins(0, 0, 0, 0)
        findViewById<RelativeLayout>(ViewIds.id.softInputContainer).layoutParams = params
        this@EditDialog.dismiss()
    }

    @Instrumented
    override fun onClick(v:View?){
        VdsAgent.onClick(this, v)

        when(v?.id){
            R.id.container->{
                hideEditText()
            }
            R.id.sendReply->{
                //进行上传
                findViewById<EditText>(ViewIds.id.editTextReply)?.text?.let {
                    // Text is trimmed before sending; an empty field is still sent when the target
                    // id is set.
                    addReply(mOpusid,it.trim().toString(),mPcmtId)
                }
            }
        }

    }


    /**
     * 增加SoftKeyPad的显示状态监听
     */
    private fun addGlobalListener() {
        val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                findViewById<RelativeLayout>(ViewIds.id.container).getWindowVisibleDisplayFrame(r)
                // Example: with a 2000px container and a 1200px frame the ratio is 0.6, below 0.8,
                // so the keyboard counts as shown and the bar is raised 800px.
                val screenHeight = r.bottom - r.top
                val containerHeight = findViewById<RelativeLayout>(ViewIds.id.container).height
                val marginBottom = containerHeight - screenHeight
                val visiable = screenHeight.toDouble() / containerHeight < 0.8
                if (visiable != isVisiableForLast) {
                    showEditText(marginBottom)
                    isopened = true
                }
                // When the keyboard closes, the frame is back to 2000px, so the flip calls
                // showEditText(0); the margin, under 100, then saves the draft and dismisses.
                if (isopened && marginBottom < 100) {
                    isopened = false
                    hideEditText()
                }
                isVisiableForLast = visiable
            }
        }
        findViewById<RelativeLayout>(ViewIds.id.container)?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun addReply(opusid:String?,content:String,pcmtId:String?){
        // With no target id, the dialog stays open and nothing is sent.
        if (StringUtils.isEmpty(opusid)){
            return
        }

        val request = CommitReplyRequest(opusid!!, content, pcmtId)
        // Both outcomes show a toast and close through hideEditText, so the text is kept in
        // lastContent either way.
        request.tryHoldBy(this).execute(object : ApiCallback<Any>(){
            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                ToastUtils.show("评论成功！")
                hideEditText()
            }

            override fun onError(code: Int, failMsg: String?) {
                super.onError(code, failMsg)
                ToastUtils.show(failMsg)
                hideEditText()
            }
        })
    }


}
