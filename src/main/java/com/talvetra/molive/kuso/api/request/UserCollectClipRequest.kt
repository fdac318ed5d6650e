/*
 * Builds a VideoListModel request to /api/opus/getUserOriginalClip, with offset as its single
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UserCollectClipRequest(offset: String?) : ApiRequest<VideoListModel>("/api/opus/getUserOriginalClip") {
    init {
        mParams["offset"] = offset
    }
}
