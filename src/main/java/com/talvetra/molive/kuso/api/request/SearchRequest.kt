/*
 * Builds a VideoListModel request to /api/opus/searchOriginalList, putting the offset and name
 * arguments into mParams unchanged.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class SearchRequest(name: String?, offset: String?) : ApiRequest<VideoListModel>("/api/opus/searchOriginalList") {
    init {
        mParams["offset"] = offset
        mParams["name"] = name
    }
}
