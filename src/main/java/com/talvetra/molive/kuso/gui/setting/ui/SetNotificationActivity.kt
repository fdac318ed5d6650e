/*
 * Manages six notification switches, each mirrored in the "notification_preference" store and sent
 * to the presenter as a setting update. onCreate opens the store, then builds the presenter, wires
 * the views and requests the server settings, in that order. The presenter comes in only through
 * setPresenter. The server result reaches getUserSettingRequestSuccess, which prefers local values
 * and seeds them from the server only when none are stored. The FOLLOW key acts as the marker for
 * whether local values exist.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.Switch

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.UserSettings
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.setting.contract.SetNotificationContract
import com.talvetra.molive.kuso.gui.setting.presenter.SetNotificationPresenter

import unnamed.PreferenceHelper
import unnamed.StatusBarUtils
import unnamed.ViewIds

class SetNotificationActivity: BaseToolbarActivity(), SetNotificationContract.View{
    /**
     * Each key serves as both the preference key and the setting name passed to
     * updateUserSettingsRequest.
     */
    companion object {
        const val COMMENT = "comment" // 评论
        const val FOLLOW = "follow" //关注
        const val FOLLOWOPUS = "followOpus" //关注作品
        const val LOVECOMMENT = "loveComment" //评论被点赞
        const val LOVEOPUS = "loveOpus" //作品被点赞
        const val REPLYCOMMENT = "replyComment" //回复被评论
    }
    /**
     * This stays null until setPresenter runs, and every call uses ?., so no request is sent
     * without a presenter.
     */
    private var mPresenter: SetNotificationContract.Presenter? = null
    private var sharedPreferencesUtil: PreferenceHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_notification)
        // The store must be opened before initViews, which reads it.
        sharedPreferencesUtil = PreferenceHelper.open("notification_preference")
        SetNotificationPresenter(this@SetNotificationActivity)
        initViews()
        mPresenter?.getUserSettingsRequest()
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }

    private fun initViews(){
        findViewById<ImageView>(ViewIds.backBtn)?.setOnClickListener { finish() }
        // Only FOLLOW is checked, because the six keys are written together. The restore runs
        // before any listener is attached, so setting the switches here sends no update requests.
        if(sharedPreferencesUtil?.hasKey(FOLLOW) == true){
            setAllSwitchBtnState()
        }
        // The listener stores the state locally as an Int, 1 or 0, then sends it as the String "1"
        // or "0". The local write does not wait for the request.
        findViewById<Switch>(ViewIds.followSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(FOLLOW, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(FOLLOW, if(b) "1" else "0")
        }
        findViewById<Switch>(ViewIds.loveOpusSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(LOVEOPUS, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(LOVEOPUS, if(b) "1" else "0")
        }
        findViewById<Switch>(ViewIds.commentSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(COMMENT, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(COMMENT, if(b) "1" else "0")
        }
        findViewById<Switch>(ViewIds.loveCommentSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(LOVECOMMENT, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(LOVECOMMENT, if(b) "1" else "0")
        }
        findViewById<Switch>(ViewIds.replyCommentSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(REPLYCOMMENT, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(REPLYCOMMENT, if(b) "1" else "0")
        }
        findViewById<Switch>(ViewIds.followOpusSwitch)?.setOnCheckedChangeListener { compoundButton, b ->
            sharedPreferencesUtil?.put(FOLLOWOPUS, if(b) 1 else 0)
            mPresenter?.updateUserSettingsRequest(FOLLOWOPUS, if(b) "1" else "0")
        }
    }

    override fun setPresenter(presenter: SetNotificationContract.Presenter?) {
        mPresenter = presenter
    }

    override fun getUserSettingRequestSuccess(userSettings: UserSettings?) {
        // When local values exist, they win over the server's values, which are ignored.
        if(sharedPreferencesUtil?.hasKey(FOLLOW) == true){
            setAllSwitchBtnState()
        }else{
            // If the result is null and nothing is stored, the switches keep their layout state.
            if(userSettings != null){
                sharedPreferencesUtil?.put(FOLLOW, userSettings.follow)
                sharedPreferencesUtil?.put(LOVEOPUS, userSettings.loveOpus)
                sharedPreferencesUtil?.put(COMMENT, userSettings.comment)
                sharedPreferencesUtil?.put(LOVECOMMENT, userSettings.loveComment)
                sharedPreferencesUtil?.put(REPLYCOMMENT, userSettings.replyComment)
                sharedPreferencesUtil?.put(FOLLOWOPUS, userSettings.followOpus)
                // The listeners are attached by now. A switch whose stored value differs from its
                // current state fires its listener, which writes the value again and sends an
                // update. For example, a switch shown on with a stored 0 sends (FOLLOW, "0").
                setAllSwitchBtnState()
            }
        }
    }

    /**
     * A missing key defaults to 1, which shows the switch on. Any stored value other than 1, such
     * as 0 or 2, shows it off.
     */
    private fun setAllSwitchBtnState() {
        sharedPreferencesUtil?.getInt(FOLLOW, 1)?.apply {
            // Unlike initViews, this uses no null check on the found view.
            findViewById<Switch>(ViewIds.followSwitch).isChecked = (this == 1)
        }
        sharedPreferencesUtil?.getInt(LOVEOPUS, 1)?.apply {
            findViewById<Switch>(ViewIds.loveOpusSwitch).isChecked = (this == 1)
        }
        sharedPreferencesUtil?.getInt(COMMENT, 1)?.apply {
            findViewById<Switch>(ViewIds.commentSwitch).isChecked = (this == 1)
        }
        sharedPreferencesUtil?.getInt(LOVECOMMENT, 1)?.apply {
            findViewById<Switch>(ViewIds.loveCommentSwitch).isChecked = (this == 1)
        }
        sharedPreferencesUtil?.getInt(REPLYCOMMENT, 1)?.apply {
            findViewById<Switch>(ViewIds.replyCommentSwitch).isChecked = (this == 1)
        }
        sharedPreferencesUtil?.getInt(FOLLOWOPUS, 1)?.apply {
            findViewById<Switch>(ViewIds.followOpusSwitch).isChecked = (this == 1)
        }
    }
}
