/*
 * Builds a BaseApiBean-typed request for "/api/opus/addUserOriginal" that puts the given id into
 * mParams under originalId.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 收藏视频
 */
class AddUserCollectClipRequest(originalId: String?) : ApiRequest<BaseApiBean>("/api/opus/addUserOriginal") {
    init {
        mParams.put("originalId", originalId)
    }
}
