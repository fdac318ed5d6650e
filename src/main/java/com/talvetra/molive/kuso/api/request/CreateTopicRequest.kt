/*
 * Builds a TopicModel-typed request for "/api/topic/addTopic", storing topicName and desc under
 * keys of the same names.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

/**
 * 创建话题
 */
class CreateTopicRequest(topicName: String?, desc: String?) : ApiRequest<TopicModel>("/api/topic/addTopic") {
    init {
        mParams.put("desc", desc)
        mParams.put("topicName", topicName)
    }
}
