/*
 * Uploads a media log entry for an opus, with a type and body from the caller and a fixed
 * publisherType.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class MediaLogUploadRequest(opusId: String?, type: String?, body: String?) :
        ApiRequest<BaseApiBean>("/api/log/mediaLog") {


    init {
        mParams.put("opusid", opusId)
        mParams.put("type", type)
        mParams.put("body", body)
        mParams.put("publisherType", "kusoPlayer")
        // uuid reuses the opus id, so the same value is sent under both opusid and uuid.
        mParams.put("uuid", opusId)
    }

}
