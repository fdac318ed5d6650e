/*
 * Builds a MusicListModel-typed request for "/api/opus/getBgmList" whose only parameter is offset.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.MusicListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 背景音乐列表
 */
class GetBgmListRequest(offset: String?) : ApiRequest<MusicListModel>("/api/opus/getBgmList") {
    init {
        mParams.put("offset", offset)
    }
}
