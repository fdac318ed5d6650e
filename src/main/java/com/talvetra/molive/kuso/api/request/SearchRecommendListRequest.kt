package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.search.model.SearchRecommendRequestModel

/**
 * 热门搜索关键词
 */
class SearchRecommendListRequest : ApiRequest<SearchRecommendRequestModel>("/api/opus/getHotSearch") {
}
