/*
 * Requests the video list of a given uid as a VideoListModel.
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class MineVideoListRequest(uid: String?, offset: String?) : ApiRequest<VideoListModel>("/api/opus/getUserList") {

    init {
        mParams.put("uid", uid)
        // offset is omitted when it is null or empty, and the request then carries only uid.
        if (!TextUtils.isEmpty(offset)) {
            mParams.put("offset", offset)
        }
    }
}
