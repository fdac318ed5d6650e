/*
 * Builds a SearchTopicRequestModel request to /api/topic/searchTopicByName, with offset and
 * keyword going into mParams as given, nulls included.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

class SearchTopicRequest(keyword: String?, offset: String?) : ApiRequest<SearchTopicRequestModel>("/api/topic/searchTopicByName") {
    init {
        mParams["offset"] = offset
        mParams["keyword"] = keyword
    }
}
