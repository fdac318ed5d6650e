/*
 * Builds a VideoListModel-typed request for "/api/opus/getOriginalListByCategory".
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 按分类拉取原作列表
 */
class ChooseDataListRequest(topicId: String?, offset: String?) : ApiRequest<VideoListModel>("/api/opus/getOriginalListByCategory") {
    init {
        // The topicId argument is stored under the key category, not under topicId.
        mParams.put("category", topicId)
        mParams.put("offset", offset)
    }
}
