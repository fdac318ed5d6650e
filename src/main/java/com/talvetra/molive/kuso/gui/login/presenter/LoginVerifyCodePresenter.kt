/*
 * Presenter for the verification-code screen that builds SMS send and validate requests and
 * reports the results to the view. It registers itself with the view when constructed. Each
 * request is tied to the view through tryHoldBy before it runs. The two send calls do not report
 * back to the view. The two validate calls pass the returned SmsCodeToken to validateSmsSuccess,
 * and on error they show the server message as a toast when it has text.
 */
package com.talvetra.molive.kuso.gui.login.presenter

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.SmsCodeToken
import com.talvetra.molive.kuso.api.request.SendSmsRequest
import com.talvetra.molive.kuso.api.request.SendSmsV2Request
import com.talvetra.molive.kuso.api.request.ValidateSmsRequest
import com.talvetra.molive.kuso.api.request.ValidateSmsV2Request
import com.talvetra.molive.kuso.gui.login.contract.LoginVerifyCodeContract
import unnamed.ApiCallback
import unnamed.ToastUtils

class LoginVerifyCodePresenter(private val mView: LoginVerifyCodeContract.View) : LoginVerifyCodeContract.Presenter {
    init {
        // Registration happens during construction, so the view holds this presenter as soon as it
        // is created, with no separate setup call.
        mView.setPresenter(this)
    }

    override fun sendSms(phone: String?) {
        val request = SendSmsRequest(phone)
        // The callback overrides nothing, so success and failure get only ApiCallback's default
        // handling and the view is never told the code was sent.
        request.tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean>() {})
    }

    override fun sendSmsV2() {
        val request = SendSmsV2Request()
        // The V2 send takes no phone argument, and as with sendSms its outcome is left to
        // ApiCallback's defaults.
        request.tryHoldBy(mView).execute(object : ApiCallback<BaseApiBean>() {})
    }

    override fun validateSms(phone: String?, code: String?, token: String?) {
        val request = ValidateSmsRequest(phone, code, token)
        request.tryHoldBy(mView).execute(object : ApiCallback<SmsCodeToken>() {
            override fun onSuccess(token: SmsCodeToken?) {
                super.onSuccess(token)
                // The token may be null, because the callback parameter is nullable, so the view
                // must handle a null token.
                mView.validateSmsSuccess(token)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                // TextUtils.isEmpty is true for both null and "", so an error with a missing or
                // blank message shows no toast.
                if (!TextUtils.isEmpty(message)) {
                    message?.let { ToastUtils.show(it) }
                }

            }
        })
    }

    override fun validateSmsV2(phone: String?, code: String?) {
        val request = ValidateSmsV2Request(phone, code)
        // This is the same flow as validateSms, but the request carries no token from an earlier
        // step.
        request.tryHoldBy(mView).execute(object : ApiCallback<SmsCodeToken>() {
            override fun onSuccess(token: SmsCodeToken?) {
                super.onSuccess(token)
                mView.validateSmsSuccess(token)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                if (!TextUtils.isEmpty(message)) {
                    message?.let { ToastUtils.show(it) }
                }

            }
        })
    }
}
