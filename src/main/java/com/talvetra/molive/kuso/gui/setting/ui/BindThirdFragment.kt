/*
 * Shows which external accounts (WeChat, Weibo, phone) are bound to the user and lets the user
 * bind or manage them. initViews wires the click handlers and then asks the presenter for the
 * current profiles. The presenter reports back through setThirdPartyProfiles, bindWxSuccess and
 * bindWeiboSuccess, which repaint the tip texts and icons. The profiles cached by
 * setThirdPartyProfiles decide what each click does, so until they arrive the WeChat, Weibo and
 * phone rows do nothing.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.setting.contract.BindThirdContract
import com.talvetra.molive.kuso.gui.setting.presenter.BindThirdPresenter
import com.talvetra.molive.share.PlatformType

import unnamed.NetworkUtils
import unnamed.ViewIds
import unnamed.ShareListener
import unnamed.ShareManager
import unnamed.ToastUtils

class BindThirdFragment : BaseToolbarFragment(), BindThirdContract.View {

    companion object {
        /**
         * An empty Bundle is attached so arguments is non-null, though nothing here reads from it.
         */
        fun newInstance(): BindThirdFragment = BindThirdFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Filled only by setPresenter; every call goes through ?. and is skipped while it is still
     * null.
     */
    private var mPresenter: BindThirdContract.Presenter? = null
    /**
     * Stays null until setThirdPartyProfiles gets a non-null value; a null argument later leaves
     * the previous value in place.
     */
    private var thirdPartyProfiles: ThirdPartyProfiles? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The created presenter is not kept here; mPresenter is set only when setPresenter is
        // called.
        BindThirdPresenter(this)
    }

    override fun initViews() {
        super.initViews()
        view!!.findViewById<ImageView>(ViewIds.backBtn)?.setOnClickListener {
            _mActivity.finish()
        }
        view!!.findViewById<ConstraintLayout>(ViewIds.changePwd)?.setOnClickListener {
            // With no PHONE entry the click is ignored; a bound phone leads to password reset, an
            // unbound one to phone binding.
            if (null != thirdPartyProfiles?.PHONE) {
                if (thirdPartyProfiles?.PHONE?.bind == true) {
                    LoginActivity.startSelf(_mActivity, LoginActivity.GOTO_RESET_PWD)
                } else {
                    LoginActivity.startSelf(_mActivity, LoginActivity.BIND_PHONE)
                }
            }
        }
        view!!.findViewById<ConstraintLayout>(ViewIds.bindWx)?.setOnClickListener {
            // The connectivity check runs before the bind-state check, so an offline tap shows the
            // error even on an already bound row.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_error)
                return@setOnClickListener
            }
            // Authorization starts only when the entry exists and is explicitly unbound: a missing
            // WEIXIN entry gives null == false, which is false, so bound and unloaded states are
            // both ignored.
            if (thirdPartyProfiles?.WEIXIN?.bind == false) {
                // Authorize with WeChat, then exchange the returned code for an access token
                ShareManager.getInstance().share(_mActivity, PlatformType.WEIXIN, object : ShareListener {
                    override fun onComplete(type: PlatformType?, map: MutableMap<String, String>?) {
                        // Only a result carrying "code" reaches the presenter; cancel and error
                        // callbacks do nothing.
                        if (map != null && map.containsKey("code")) {
                            mPresenter?.getWxAccessToken(map["code"])
                        }
                    }

                    override fun onCancel(type: PlatformType?) {
                    }

                    override fun onError(type: PlatformType?, msg: String?) {
                    }
                })
            }
        }
        view!!.findViewById<ConstraintLayout>(ViewIds.bindWeibo)?.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_error)
                return@setOnClickListener
            }
            // Same rule as WeChat: a missing WEIBO entry or a bound one skips authorization.
            if (thirdPartyProfiles?.WEIBO?.bind == false) {
                // Authorize with Weibo and bind using the returned access token
                ShareManager.getInstance().share(_mActivity, PlatformType.SINA_WB, object : ShareListener {
                    override fun onComplete(type: PlatformType?, map: MutableMap<String, String>?) {
                        // Weibo hands back an access token directly, so no code exchange is needed
                        // before binding.
                        if (map != null && map.containsKey("access_token")) {
                            mPresenter?.bindWeibo(map["access_token"])
                        }
                    }

                    override fun onCancel(type: PlatformType?) {
                    }

                    override fun onError(type: PlatformType?, msg: String?) {
                    }
                })
            }
        }
        // Runs after the listeners are attached, so the views are ready when the profiles come
        // back.
        getThirdPartyProfilesData()
    }

    private fun getThirdPartyProfilesData() {
        if (NetworkUtils.isNetworkAvailable()) {
            mPresenter?.getThirdPartyProfiles()
        } else {
            ToastUtils.show(R.string.network_error)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_bind_third
    }

    override fun setPresenter(presenter: BindThirdContract.Presenter?) {
        mPresenter = presenter
    }

    /**
     * view!! throws if this arrives after the view is destroyed, so the presenter must deliver
     * results while the view exists.
     */
    override fun setThirdPartyProfiles(thirdPartyProfiles: ThirdPartyProfiles?) {
        // Each platform section is repainted only when its entry is present; a missing entry keeps
        // whatever the layout already shows.
        if (null != thirdPartyProfiles) {
            this.thirdPartyProfiles = thirdPartyProfiles
            val weixin = thirdPartyProfiles.WEIXIN
            if (null != weixin) {
                if (weixin.bind) {
                    view!!.findViewById<TextView>(ViewIds.bindWxTip)?.text = weixin.weixinName
                    view!!.findViewById<ImageView>(ViewIds.bindWxIv)?.setImageResource(R.drawable.bind_wx_select_icon)
                } else {
                    view!!.findViewById<TextView>(ViewIds.bindWxTip)?.text = "未绑定"
                    view!!.findViewById<ImageView>(ViewIds.bindWxIv)?.setImageResource(R.drawable.bind_wx_icon)
                }
            }
            val weibo = thirdPartyProfiles.WEIBO
            if (null != weibo) {
                if (weibo.bind) {
                    view!!.findViewById<TextView>(ViewIds.bindWeiboTip)?.text = weibo.weiboName
                    view!!.findViewById<ImageView>(ViewIds.bindWeiboIv)?.setImageResource(R.drawable.bind_sina_select_icon)
                } else {
                    view!!.findViewById<TextView>(ViewIds.bindWeiboTip)?.text = "未绑定"
                    view!!.findViewById<ImageView>(ViewIds.bindWeiboIv)?.setImageResource(R.drawable.bind_sina_icon)
                }
            }
            val phone = thirdPartyProfiles.PHONE
            if (null != phone) {
                if (phone.bind) {
                    view!!.findViewById<TextView>(ViewIds.changePwdTv)?.text = "修改密码"
                } else {
                    view!!.findViewById<TextView>(ViewIds.changePwdTv)?.text = "绑定手机"
                }
                // The phone number tip is set whether or not the phone is bound.
                view!!.findViewById<TextView>(ViewIds.changePwdTip)?.text = phone.phoneNum
            }
        }
    }

    /**
     * Only the WeChat views are updated; the cached thirdPartyProfiles field is left unchanged.
     */
    override fun bindWxSuccess(thirdPartyProfiles: ThirdPartyProfiles?) {
        val weixin = thirdPartyProfiles?.WEIXIN
        if (null != thirdPartyProfiles && null != weixin) {
            view!!.findViewById<TextView>(ViewIds.bindWxTip)?.text = weixin.weixinName
            view!!.findViewById<ImageView>(ViewIds.bindWxIv)?.setImageResource(R.drawable.bind_wx_select_icon)
        }
    }

    /**
     * Mirrors bindWxSuccess for Weibo and does nothing when the result or its WEIBO entry is null.
     */
    override fun bindWeiboSuccess(thirdPartyProfiles: ThirdPartyProfiles?) {
        val weibo = thirdPartyProfiles?.WEIBO
        if (null != thirdPartyProfiles && null != weibo) {
            view!!.findViewById<TextView>(ViewIds.bindWeiboTip)?.text = weibo.weiboName
            view!!.findViewById<ImageView>(ViewIds.bindWeiboIv)?.setImageResource(R.drawable.bind_sina_select_icon)
        }
    }

}
