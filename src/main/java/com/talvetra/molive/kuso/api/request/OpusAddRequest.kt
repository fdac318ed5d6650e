/*
 * Creates an opus and returns it as a VideoItemModel. Every constructor argument is put under its
 * own key, null or not, and width and height travel as strings.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class OpusAddRequest(sourceType: String?, sourceUrl: String?, srcUri: String?, name: String?, token: String?, originalId: String?,
                     w: String?, h: String?, topicId: String?, videoMd5: String?) : ApiRequest<VideoItemModel>("/api/opus/add") {
    init {
        mParams.put("sourceType", sourceType)
        mParams.put("sourceUrl", sourceUrl)
        mParams.put("srcUri", srcUri)
        mParams.put("token", token)
        mParams.put("name", name)
        mParams.put("originalId", originalId)
        mParams.put("w", w)
        mParams.put("h", h)
        mParams.put("topicId", topicId)
        // mode is not a constructor argument, and every add request sends it as the fixed string
        // "0".
        mParams.put("mode", "0")
        mParams.put("videoMd5", videoMd5)
    }
}
