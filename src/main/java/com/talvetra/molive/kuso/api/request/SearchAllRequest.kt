package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel
import com.talvetra.mmutil.StringUtils

class SearchAllRequest(keyword: String?, var startOffset:String?) : ApiRequest<SearchAllRequestModel>("/api/opus/getTotleSearch") {
    init {
        // When StringUtils reports it empty, startOffset becomes "0" and the public property
        // keeps that value.
        if (StringUtils.isEmpty(startOffset)){
            startOffset = "0"
        }
        mParams.put("offset", startOffset)
        mParams.put("keyword", keyword)
    }
}
