/*
 * Builds a VideoListModel request to /api/opus/getOriginalList, paged only by the offset
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UseRecommendListRequest(offset: String?) : ApiRequest<VideoListModel>("/api/opus/getOriginalList") {
    init {
        mParams["offset"] = offset
    }
}
