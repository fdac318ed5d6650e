/*
 * Builds a FollowUserModel-typed request for "/api/action/follow"; only the target user is passed,
 * under toUid.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel

/**
 * 关注
 */
class FollowUserRequest(minorUid: String?) : ApiRequest<FollowUserModel>("/api/action/follow") {
    init {
        mParams.put("toUid", minorUid)
    }
}
