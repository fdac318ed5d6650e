/*
 * Drives the account-binding screen by sending network requests and passing their results to the
 * view given at construction. Profile loading and Weibo binding are single requests, but Wx
 * binding is a chain: getWxAccessToken trades the code for a token, may pass through
 * refreshWxAccessToken, and ends in bindWeixin, whose result reaches the view as bindWxSuccess.
 * Every request is tied to the view with tryHoldBy before it runs. When profile loading or either
 * bind fails, the server message is shown as a toast. Failures in the two token steps show
 * nothing.
 */
package com.talvetra.molive.kuso.gui.setting.presenter

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.bean.WxAccessToken
import com.talvetra.molive.kuso.api.request.BindWeiboRequest
import com.talvetra.molive.kuso.api.request.BindWeixinRequest
import com.talvetra.molive.kuso.api.request.GetThirdPartyProfilesRequest
import com.talvetra.molive.kuso.api.request.GetWxAccessTokenRequest
import com.talvetra.molive.kuso.api.request.RefreshWxAccessTokenRequest
import com.talvetra.molive.kuso.gui.setting.contract.BindThirdContract

import unnamed.ApiCallback
import unnamed.ToastUtils

class BindThirdPresenter(private val mView: BindThirdContract.View) : BindThirdContract.Presenter {

    init {
        // Because the presenter registers with the view in init, creating it is enough to connect
        // it to the view; no separate attach call is needed.
        mView.setPresenter(this)
    }

    override fun getThirdPartyProfiles() {
        GetThirdPartyProfilesRequest()
                .tryHoldBy(mView)
                .execute(object : ApiCallback<ThirdPartyProfiles>() {
                    override fun onSuccess(profiles: ThirdPartyProfiles?) {
                        super.onSuccess(profiles)
                        mView.setThirdPartyProfiles(profiles)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }

    override fun getWxAccessToken(code: String?) {
        GetWxAccessTokenRequest(code)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<WxAccessToken>() {
                    override fun onSuccess(token: WxAccessToken?) {
                        super.onSuccess(token)
                        // A null token ends the chain silently: no bind request is sent and the
                        // view is not told.
                        if (token != null) {
                            // error code 40029: refresh the token before binding
                            if (token.errcode == 40029) {
                                // Taken only when errcode equals this value; any other errcode
                                // goes straight to binding with access_token.
                                refreshWxAccessToken(token.refresh_token)
                            } else {
                                bindWeixin(token.access_token)
                            }
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                    }
                })
    }

    /**
     * After a refresh, the new access token goes to bindWeixin without errcode being checked
     * again, so a refresh cannot trigger another refresh.
     */
    fun refreshWxAccessToken(refreshToken: String?) {
        RefreshWxAccessTokenRequest(refreshToken)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<WxAccessToken>() {
                    override fun onSuccess(token: WxAccessToken?) {
                        super.onSuccess(token)
                        if (token != null) {
                            bindWeixin(token.access_token)
                        }
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                    }
                })
    }

    /**
     * Final step of the Wx chain. The response's profiles, which may be null, go unchecked to
     * bindWxSuccess, and that is how the view learns of the new binding.
     */
    fun bindWeixin(accessToken: String?) {
        BindWeixinRequest(accessToken)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<ThirdPartyProfiles?>() {
                    override fun onSuccess(profiles: ThirdPartyProfiles?) {
                        super.onSuccess(profiles)
                        mView.bindWxSuccess(profiles)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }

    override fun bindWeibo(accessToken: String?) {
        BindWeiboRequest(accessToken)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<ThirdPartyProfiles?>() {
                    override fun onSuccess(profiles: ThirdPartyProfiles?) {
                        super.onSuccess(profiles)
                        mView.bindWeiboSuccess(profiles)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                    }
                })
    }
}
