/*
 * Shows a bottom sheet for one user with three actions: close, block or unblock, and report. The
 * block button's selected state doubles as the current block status: it is set when the views are
 * initialised, and read again after the user confirms, to choose between the add-blacklist and
 * delete-blacklist requests. Report opens a web page built from the target's uid and the logged-in
 * user's uid. Every action ends by dismissing the dialog, and dismissing also clears the held
 * context.
 */
package com.talvetra.molive.kuso.gui.profile.ui

import android.content.Context
import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.widget.Button

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.AddBlacklistRequest
import com.talvetra.molive.kuso.api.request.DelBlacklistRequest
import com.talvetra.molive.kuso.gui.base.view.BaseDialog
import com.talvetra.molive.kuso.gui.goto_.KusoGoto

import unnamed.AppSession
import unnamed.ApiCallback
import unnamed.ButtonsDialog
import unnamed.DensityUtil
import unnamed.ReportUrls
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 拉黑
 */
class BlockUserDialog(var mActivity: Context?, var mUser: User?) : BaseDialog(mActivity, R.style.BaseDialogStyle), View.OnClickListener {

    /**
     * Anchors the window to the bottom, at full screen width and screen height minus 100dp. It
     * then wires the click listeners and sets the block button's initial state.
     */
    override fun initPositionAndViews() {
        window.attributes= window.attributes.apply {
            gravity= Gravity.BOTTOM
            width= DensityUtil.getScreenWidth()
            height= DensityUtil.getScreenHeight() - DensityUtil.dp2px(100f)
        }
        findViewById<Button>(ViewIds.close)?.setOnClickListener(this)
        findViewById<Button>(ViewIds.block)?.setOnClickListener(this)
        findViewById<Button>(ViewIds.report)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.container)?.setOnClickListener(this)

        // A relation value of 7 starts the button selected with the unblock label. Any other
        // value, or no user, starts it unselected with the block label.
        if (mUser != null && mUser?.relation== 7){
            findViewById<Button>(ViewIds.block)?.isSelected= true
            findViewById<Button>(ViewIds.block)?.text= context?.resources?.getText(R.string.dialog_btn_unblock)
        }else{
            findViewById<Button>(ViewIds.block)?.isSelected= false
            findViewById<Button>(ViewIds.block)?.text= context?.resources?.getText(R.string.dialog_btn_block)
        }
        getBlackRelation()
    }

    private fun getBlackRelation() {
    }

    override fun getLayout(): Int {
        return R.layout.dialog_block_user
    }


    /**
     * Dispatches on R.id values, while the listeners were attached through ViewIds lookups. Taps
     * on the container itself also dismiss.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close ->
                dismiss()
            R.id.block ->{
                // The confirm dialog's click listener runs the request and then closes this sheet.
                // Cancelling leaves this sheet open.
                ButtonsDialog.createConfirmCancelDialog(context, context?.getString(R.string.title_block_whether), DialogInterface.OnClickListener { dialog, which ->
                    doRequest()
                    dismiss()
                }).show()
            }
            R.id.container ->
                dismiss()
            R.id.report -> {
                // A report needs both the target uid and the logged-in uid. If either is missing,
                // the dialog just closes without opening anything.
                if (StringUtils.isEmpty(mUser?.uid) || AppSession.getUser() == null || StringUtils.isEmpty(AppSession.getUser()?.uid)){
                    dismiss()
                    return
                }
                val context = context
                val reportUrls = ReportUrls
                val reportType = ReportUrls.TYPE_OBJ_THREE
                val mUser = mUser
                KusoGoto.startWebActivity(context, reportUrls.buildReportUrl(reportType, mUser?.uid!!, AppSession.getUser()?.uid!!), "举报")
                dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * Returns silently when either uid is missing. Otherwise the button's selected flag picks the
     * request: selected sends an unblock, unselected sends a block.
     */
    private fun doRequest() {
        if (mUser == null || StringUtils.isEmpty(mUser?.uid) || AppSession.getUser() == null || StringUtils.isEmpty(AppSession.getUser()?.uid)){
            return
        }
        if (findViewById<Button>(ViewIds.block)?.isSelected == true){
            delBlackList()
        }else{
            addBlackList()
        }
    }

    private fun addBlackList(){
        // The request is held by this dialog through tryHoldBy. On success only a toast is shown,
        // and the button state is not flipped.
        AddBlacklistRequest(AppSession.getUser()?.uid, mUser?.uid).tryHoldBy(this)
                .execute(object: ApiCallback<ThirdPartyProfiles>(){
                    override fun onSuccess(data: ThirdPartyProfiles?) {
                        super.onSuccess(data)
                        ToastUtils.show("已加入黑名单")
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    private fun delBlackList(){
        DelBlacklistRequest(AppSession.getUser()?.uid, mUser?.uid).tryHoldBy(this)
                .execute(object: ApiCallback<ThirdPartyProfiles>(){
                    override fun onSuccess(data: ThirdPartyProfiles?) {
                        super.onSuccess(data)
                        ToastUtils.show("取消拉黑成功")
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * Nulls mActivity after dismissal. The constructor has already passed it to BaseDialog.
     */
    override fun dismiss() {
        super.dismiss()
        mActivity= null
    }
}
