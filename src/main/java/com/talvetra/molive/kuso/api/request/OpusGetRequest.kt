/*
 * Fetches a single opus as a VideoItemModel, with opusid as the only parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class OpusGetRequest(opusId: String?) : ApiRequest<VideoItemModel>("/api/opus/get") {
    init {
        mParams.put("opusid", opusId)
    }
}
