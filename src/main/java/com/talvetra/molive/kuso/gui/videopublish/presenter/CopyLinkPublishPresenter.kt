/*
 * Presenter for publishing a pasted link: it registers itself with its view when constructed, then
 * sends an AddImageListRequest built from the link fields plus the session token. The request is
 * held by the view through tryHoldBy, and the callback toasts a fixed success text or the server
 * message before calling the view's success or fail method.
 */
package com.talvetra.molive.kuso.gui.videopublish.presenter

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.AddImageListRequest
import com.talvetra.molive.kuso.gui.videopublish.contract.CopyLinkPublishContract
import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.ToastUtils

class CopyLinkPublishPresenter(val view: CopyLinkPublishContract.View) : CopyLinkPublishContract.Presenter {

    init {
        // Runs during construction, so the view already holds this presenter when the constructor
        // returns.
        view.setPresenter(this)
    }

    /**
     * Toasts the result and reports it to the view.
     */
    override fun publishImage(imageUrl: String?, title: String?, description: String?, tag: String?, extra: String?) {
        // Arguments are positional: the token goes third, between title and description.
        AddImageListRequest(imageUrl, title, AppSession.getToken(), description, tag, extra)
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
