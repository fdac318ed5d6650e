/*
 * Requests a user's liked-video list as a VideoListModel; uid and offset are both put even when
 * they are null.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class LikeVideoListRequest(uid: String?, offset: String?) : ApiRequest<VideoListModel>("/api/action/getLikeList") {
    init {
        mParams.put("uid", uid)
        mParams.put("offset", offset)
    }
}
