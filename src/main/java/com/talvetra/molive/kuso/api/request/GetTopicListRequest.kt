/*
 * Requests a topic's video list as a VideoListModel, sending topicId and the Int type as a decimal
 * string (type 2 is sent as "2").
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class GetTopicListRequest(topicId: String?, cursor: String?, type: Int) : ApiRequest<VideoListModel>("/api/topic/getTopicList") {
    init {
        mParams.put("topicId", topicId)
        mParams.put("type", type.toString())
        // The cursor key is left out entirely when cursor is null or empty.
        if (!TextUtils.isEmpty(cursor)) {
            mParams.put("cursor", cursor)
        }
    }
}
