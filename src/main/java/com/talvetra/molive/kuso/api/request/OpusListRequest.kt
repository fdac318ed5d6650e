/*
 * Requests a page of opus items as a VideoListModel.
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/*
作品列表
 */
class OpusListRequest(originalId: String?, offset: String?) : ApiRequest<VideoListModel>("/api/opus/lists") {
    init {
        // originalId is dropped when null or empty, which leaves offset as the only key; offset
        // itself is always put.
        if (!TextUtils.isEmpty(originalId)) {
            mParams.put("originalId", originalId)
        }
        mParams.put("offset", offset)
    }
}
