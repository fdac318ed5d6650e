/*
 * Builds a TopicData-typed request for "/api/topic/getTopicById" whose single parameter is topicId
 * under the same key.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.TopicData
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 话题详情
 */
class GetTopicByIdRequest(topicId: String?) : ApiRequest<TopicData>("/api/topic/getTopicById") {
    init {
        mParams.put("topicId", topicId)
    }
}
