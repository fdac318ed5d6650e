/*
 * Requests the video resource type list and hands a non-empty result to the view, after telling it
 * the refresh has finished. Failures go to the view's typeRequestError. The request is bound to
 * the view through tryHoldBy, and startItem grows by PAGING_NUM for each non-empty result.
 */
package com.talvetra.molive.kuso.gui.choosevideo.presenter

import com.talvetra.molive.kuso.api.request.ChooseTypeRequest
import com.talvetra.molive.kuso.gui.choosevideo.contract.VideoResourceContract
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel
import unnamed.ApiCallback

class ViewResourcePresenter constructor(view: VideoResourceContract.IView) :
    VideoResourceContract.IPresenter {
    private val mView: VideoResourceContract.IView = view

    //加载和刷新之后的下标，用来标记加载的位置
    private var startItem = 0
    override fun getVideoResourceTypeList() {
        ChooseTypeRequest().tryHoldBy(mView)
            .execute(object : ApiCallback<ChooseTypeListModel>() {
                // super is not called, so on failure only typeRequestError runs and refreshFinish
                // is not called.
                override fun onError(errorCode: Int, reason: String?) {
                    mView?.typeRequestError()
                }

                override fun onSuccess(result: ChooseTypeListModel?) {
                    super.onSuccess(result)
                    // A null result calls nothing on the view, neither refreshFinish nor
                    // typeRequestError.
                    result?.let {
                        mView?.refreshFinish()
                        if (it.list != null && it.list?.size?:0 > 0) {
                            mView?.refreshTypeData(it.list)
                            startItem += PAGING_NUM
                        }
                    }
                }
            })
    }

    companion object {
        val PAGING_NUM = 10
    }

}
