/*
 * Sends a topic-creation request tied to the view through tryHoldBy. On success it forwards the
 * TopicModel, which may be null, to createTopicFinish, and on error it only shows the message as a
 * toast.
 */
package com.talvetra.molive.kuso.gui.topic.contract

import com.talvetra.molive.kuso.api.request.CreateTopicRequest
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import unnamed.ApiCallback
import unnamed.ToastUtils

class CreateTopicPresenter(val view: CreateTopicContract.IView) : CreateTopicContract.IPresenter {
    override fun createTopic(topicName: String?, topicDesc: String?) {
        // A null name sends nothing, and the view then gets no callback at all.
        topicName?.let {
            CreateTopicRequest(it, topicDesc).tryHoldBy(view).execute(object : ApiCallback<TopicModel>() {
                override fun onSuccess(data: TopicModel?) {
                    super.onSuccess(data)
                    view.createTopicFinish(data)
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    ToastUtils.show(msg)
                }
            })
        }
    }
}
