/*
 * Requests recommended topics as a SearchTopicRequestModel, paged by an offset that is put as
 * given, even when null.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

/**
 * 获取推荐话题
 */
class RecommendTopicRequest(offset: String?) : ApiRequest<SearchTopicRequestModel>("/api/topic/getRecommendTopicList") {
    init {
        mParams.put("offset", offset)
    }
}
