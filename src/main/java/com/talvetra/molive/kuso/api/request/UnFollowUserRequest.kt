/*
 * Builds a FollowUserModel request to /api/action/unfollow with toUid as its only parameter,
 * passed through unchecked.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel

class UnFollowUserRequest(toUid: String?) : ApiRequest<FollowUserModel>("/api/action/unfollow") {
    init {
        mParams["toUid"] = toUid
    }
}
