/*
 * Presenter that uploads single files and publishes image entries for its view, registering itself
 * with that view when constructed. uploadImage sends one file through UploadCommonRequest and
 * hands the returned UploadNormalModel to the view. publishImage posts an AddImageListRequest with
 * the session token. Every request is held by the view through tryHoldBy. Upload results go only
 * to the view's callbacks, while publish results are also toasted.
 */
package com.talvetra.molive.kuso.gui.videopublish.presenter

import com.talvetra.molive.kuso.api.bean.UploadNormalModel
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.AddImageListRequest
import com.talvetra.molive.kuso.api.request.UploadCommonRequest
import com.talvetra.molive.kuso.gui.videopublish.contract.LocalVideoPublishContract
import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.ToastUtils

class LocalVideoPublishPresenter(val view: LocalVideoPublishContract.View) : LocalVideoPublishContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun uploadImage(path: String?, type: Int) {
        // Only type 0 maps to "image"; every other value, for example 1 or -1, is uploaded as
        // "gif".
        val uploadType = when (type) {
            0 -> "image" //图片
            else -> "gif"
        }


        UploadCommonRequest(uploadType, path, null)
            .tryHoldBy(view)
            .execute(object : ApiCallback<UploadNormalModel>() {
                override fun onSuccess(data: UploadNormalModel?) {
                    super.onSuccess(data)
                    // The model may be null, and it is passed on unchanged, so the view has to
                    // handle null.
                    view.uploadOneImageSuccess(data)
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    // No toast is shown here, unlike publishImage, so any failure message is left
                    // to the view.
                    view.uploadOneImageFail()
                }
            })

    }

    override fun publishImage(imageUrl: String?, title: String?, description: String?) {
        // Arguments are positional: the first two slots get empty strings, and the caller's
        // imageUrl, title and description fill the three slots after the token.
        AddImageListRequest("", "", AppSession.getToken(), imageUrl, title,  description)
            .tryHoldBy(view)
            .execute(object : ApiCallback<VideoItemModel>() {
                override fun onSuccess(data: VideoItemModel?) {
                    super.onSuccess(data)
                    ToastUtils.show("发布成功")
                    view.publishSuccess()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    ToastUtils.show(msg)
                    view.publishFail()
                }
            })
    }

}
