/*
 * Shows whether the app is in the development or the production environment, and lets the user
 * switch between them. Each switch button reads AppConfigs' isDevelopment flag, and if that
 * environment is already active it only shows a toast. Otherwise it stores the opposite boolean
 * under "is_develop_environment" in the "app_preference" store, updates the title and tip text,
 * and ends the process after one second on mHandler. The dialog never changes AppConfigs itself;
 * it only saves the flag and then exits.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.app.Activity
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.AppConfigs
import com.talvetra.molive.kuso.R

import unnamed.BaseHoldableDialog
import unnamed.PreferenceHelper
import unnamed.ViewIds
import unnamed.ToastUtils

class SettingDialog(private val mActivity: Activity) : BaseHoldableDialog(mActivity) {

    private var mSharedPreferencesUtil: PreferenceHelper

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the dialog,
     * and the delayed exit runs there.
     */
    private val mHandler: Handler = Handler()

    init {
        mSharedPreferencesUtil = PreferenceHelper.open("app_preference")
        setContentView(R.layout.dialog_setting)
        // The layout must be set before this block so the window exists; the edited attributes are
        // assigned back to the window so the size change applies.
        window?.apply {
            val attributes = window!!.attributes
            setGravity(17)
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window!!.attributes = attributes
        }
        // Touching outside does not close the dialog, so the close icon is the on-screen way out.
        setCanceledOnTouchOutside(false)
        initViews()
    }


    private fun initViews() {
        val appConfig = AppConfigs.getInstance()

        // The title shows the flag as it was when the dialog opened; later clicks read the flag
        // again from AppConfigs.
        if (appConfig.isDevelopment) {
            findViewById<TextView>(ViewIds.titleTv)?.text = "当前环境为测试环境"
        } else {
            findViewById<TextView>(ViewIds.titleTv)?.text = "当前环境为线上环境"
        }
        findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener { dismiss() }
        findViewById<TextView>(ViewIds.changeTest)?.setOnClickListener {
            val appConfig = AppConfigs.getInstance()
            if (appConfig.isDevelopment) {
                ToastUtils.show("当前环境已经为测试环境")
            } else {
                mSharedPreferencesUtil.put("is_develop_environment", true)
                findViewById<TextView>(ViewIds.titleTv)?.text = "当前环境已切换为测试环境"
                findViewById<TextView>(ViewIds.titleTv)?.setTextColor(context.resources.getColor(R.color.text_f85258))
                findViewById<TextView>(ViewIds.tipTv)?.text = "应用将在1s后强制关闭重启"
                ToastUtils.show("当前环境已切换为测试环境, 应用将在1s后强制关闭重启")
                // The callback is never removed, so the exit still happens even if the dialog is
                // dismissed within that second.
                mHandler.postDelayed({
                    closeApplication()
                }, 1000)
            }
        }
        findViewById<TextView>(ViewIds.changeOnline)?.setOnClickListener {
            val appConfig = AppConfigs.getInstance()
            if (!appConfig.isDevelopment) {
                ToastUtils.show("当前环境已经为线上环境")
            } else {
                mSharedPreferencesUtil.put("is_develop_environment", false)
                findViewById<TextView>(ViewIds.titleTv)?.text = "当前环境已切换为线上环境"
                findViewById<TextView>(ViewIds.titleTv)?.setTextColor(context.resources.getColor(R.color.text_f85258))
                findViewById<TextView>(ViewIds.tipTv)?.text = "应用将在1s后强制关闭重启"
                ToastUtils.show("当前环境已切换为线上环境, 应用将在1s后强制关闭重启")
                mHandler.postDelayed({
                    closeApplication()
                }, 1000)
            }
        }
    }

    // Terminates the process so the switched environment is used on the next launch
    private fun closeApplication() {
        System.exit(0)
    }
}
