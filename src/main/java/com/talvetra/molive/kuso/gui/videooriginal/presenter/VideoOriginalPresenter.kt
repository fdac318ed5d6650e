/*
 * Sends the load, add-collect and delete-collect requests for an original id and reports each
 * result back to the view. Each request is passed through tryHoldBy(view) before execute. Its
 * callback then updates the view: loaded data goes to setOriginalData, and a failed load calls
 * onError and shows a toast. A 401 on either collect call leads to gotoLoginWithCollectFail.
 */
package com.talvetra.molive.kuso.gui.videooriginal.presenter

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.api.request.AddUserCollectClipRequest
import com.talvetra.molive.kuso.api.request.DelUserCollectClipRequest
import com.talvetra.molive.kuso.api.request.GetOriginalRequest
import com.talvetra.molive.kuso.gui.videooriginal.contract.VideoOriginalContract

import unnamed.ApiCallback
import unnamed.ToastUtils

class VideoOriginalPresenter(private val view: VideoOriginalContract.View) :
    VideoOriginalContract.Presenter {

    /**
     * This runs in the constructor, so the view holds its presenter as soon as the presenter is
     * built.
     */
    init {
        view.setPresenter(this)
    }

    override fun getOriginal(originalId: String?) {
        // A null id returns without sending a request, so the view gets neither data nor onError.
        if (originalId == null) return
        GetOriginalRequest(originalId).tryHoldBy(view).execute(object :
            ApiCallback<OriginalData>() {
            override fun onSuccess(data: OriginalData?) {
                super.onSuccess(data)
                // data is nullable and is passed on unchanged, so the view must handle null.
                view.setOriginalData(data)
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
                view.onError()
                ToastUtils.show(s)
            }
        })
    }

    override fun addCollect(originalId: String?) {
        if (originalId == null) return
        AddUserCollectClipRequest(originalId).tryHoldBy(view).execute(object :
            ApiCallback<BaseApiBean>() {
            override fun onSuccess(bean: BaseApiBean) {
                super.onSuccess(bean)
                ToastUtils.show("收藏成功")
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
                // Only 401 sends the user to login; any other code gets only the base callback
                // handling and shows no toast.
                if (i == 401) {
                    view.gotoLoginWithCollectFail()
                }
            }
        })
    }

    override fun delCollect(originalId: String?) {
        if (originalId == null) return
        DelUserCollectClipRequest(originalId).tryHoldBy(view).execute(object :
            ApiCallback<BaseApiBean>() {
            override fun onSuccess(bean: BaseApiBean) {
                super.onSuccess(bean)
                ToastUtils.show("删除收藏成功")
            }

            override fun onError(i: Int, s: String?) {
                super.onError(i, s)
                // Same 401 handling as addCollect.
                if (i == 401) {
                    view.gotoLoginWithCollectFail()
                }
            }
        })
    }
}
