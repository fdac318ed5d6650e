package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.mmutil.StringUtils

class SearchOpusListRequest(keyword: String?, var startOffset:String?)
    : ApiRequest<VideoListModel>("/api/opus/searchOpusList") {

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
