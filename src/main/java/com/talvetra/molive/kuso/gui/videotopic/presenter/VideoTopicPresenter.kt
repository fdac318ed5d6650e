/*
 * Fetches a topic by id and routes the result to the view: success passes the possibly null
 * TopicData to setTopicData, and failure calls the view's onError, then toasts the message.
 */
package com.talvetra.molive.kuso.gui.videotopic.presenter

import com.talvetra.molive.kuso.api.bean.TopicData
import com.talvetra.molive.kuso.api.request.GetTopicByIdRequest
import com.talvetra.molive.kuso.gui.videotopic.contract.VideoTopicContract

import unnamed.ApiCallback
import unnamed.ToastUtils

class VideoTopicPresenter(private val view: VideoTopicContract.View) : VideoTopicContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun getTopicById(topicId: String?) {
        // A null id sends no request, so the view gets neither data nor an error callback.
        topicId?.let {
            GetTopicByIdRequest(it).tryHoldBy(view).execute(object : ApiCallback<TopicData>() {
                override fun onSuccess(data: TopicData?) {
                    super.onSuccess(data)
                    view.setTopicData(data)
                }

                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                    view.onError()
                    ToastUtils.show(message)
                }
            })
        }
    }
}
