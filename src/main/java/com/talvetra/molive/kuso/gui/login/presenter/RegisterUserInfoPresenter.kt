/*
 * Presenter for the registration profile form, with two independent calls that each report to the
 * view. uploadImage sends a local file with its key and upload token and returns the resulting
 * url. profileUpdate submits nickname, gender, birthday and avatar and tells the view only that
 * the update succeeded. Both calls show any error message as a toast.
 */
package com.talvetra.molive.kuso.gui.login.presenter

import com.talvetra.molive.kuso.api.bean.UploadNormalModel
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.ProfileUpdateRequest
import com.talvetra.molive.kuso.api.request.UploadCommonRequest
import com.talvetra.molive.kuso.gui.login.contract.RegisterUserInfoContract
import unnamed.ApiCallback
import unnamed.ToastUtils

class RegisterUserInfoPresenter(private val mView: RegisterUserInfoContract.View) : RegisterUserInfoContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun profileUpdate(nickname: String?, gender: String?, birthday: String?, avatar: String?) {
        val request = ProfileUpdateRequest(nickname, gender, birthday, avatar)
        request.tryHoldBy(mView).execute(object : ApiCallback<User>() {
            // The returned User is not passed on, and the view is notified only through
            // onSuccess().
            override fun onSuccess(bean: User) {
                super.onSuccess(bean)
                mView.onSuccess()
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                // Unlike the verification-code presenter, the message is shown without first
                // checking it for text.
                ToastUtils.show(message)
            }
        })
    }

    override fun uploadImage(path: String?, key: String?, uptoken: String?) {
        val request = UploadCommonRequest(path, key, uptoken)
        request.tryHoldBy(mView).execute(object : ApiCallback<UploadNormalModel>() {
            override fun onSuccess(model: UploadNormalModel?) {
                super.onSuccess(model)
                // If the model is null, null is passed to the view as the url, so
                // uploadImageSuccess must accept a missing url.
                mView.uploadImageSuccess(model?.url)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                ToastUtils.show(message)
            }
        })
    }
}
