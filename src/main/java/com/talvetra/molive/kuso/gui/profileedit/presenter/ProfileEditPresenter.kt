/*
 * Runs the profile-edit requests for one view. The constructor registers itself through the view's
 * setPresenter, so the view can call it as soon as it is built. Each method builds a request, runs
 * it held by the view, and reports the outcome back. An uploaded image's url goes to
 * uploadImageSuccess. A finished profile update is broadcast as a ProfileUpdateEvent and then
 * reported by onProfileUpdateSuccess. On failure, both methods only show the error message as a
 * toast.
 */
package com.talvetra.molive.kuso.gui.profileedit.presenter

import com.talvetra.molive.kuso.api.bean.UploadNormalModel
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.ProfileUpdateRequest
import com.talvetra.molive.kuso.api.request.UploadCommonRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.ProfileUpdateEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.profileedit.contract.ProfileEditContract
import unnamed.ApiCallback
import unnamed.ToastUtils

class ProfileEditPresenter(private val mView: ProfileEditContract.View) : ProfileEditContract.Presenter {
    init {
        mView.setPresenter(this)
    }

    override fun profileUpdate(nickname: String?, avatar: String?, sign: String?) {
        val request = ProfileUpdateRequest(nickname, avatar, sign, null)
        request.tryHoldBy(mView).execute(object : ApiCallback<User>() {
            override fun onSuccess(b: User) {
                super.onSuccess(b)
                // The event carries the values that were passed in, not the User the server
                // returns, so listeners see exactly what was submitted, null fields included.
                NotifyDispatcher.dispatch(ProfileUpdateEvent(nickname, avatar, sign))
                mView.onProfileUpdateSuccess()
            }

            override fun onError(ret: Int, errMsg: String?) {
                super.onError(ret, errMsg)
                ToastUtils.show(errMsg)
            }
        })
    }

    override fun uploadImage(fileField: String?, filePath: String?) {
        val request = UploadCommonRequest(fileField, filePath, null)
        request.tryHoldBy(mView).execute(object : ApiCallback<UploadNormalModel>() {
            override fun onSuccess(bean: UploadNormalModel?) {
                super.onSuccess(bean)
                // A null bean gives a null url, which the activity ignores, so no profile update
                // follows.
                mView.uploadImageSuccess(bean?.url)
            }

            override fun onError(ret: Int, errMsg: String?) {
                super.onError(ret, errMsg)
                ToastUtils.show(errMsg)
            }
        })
    }
}
