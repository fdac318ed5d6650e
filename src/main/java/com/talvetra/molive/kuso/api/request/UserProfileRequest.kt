/*
 * Builds a User request to /api/profile/get; reassigning the uid property afterwards does not
 * update mParams.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UserProfileRequest(var uid: String?) : ApiRequest<User>("/api/profile/get") {
    init {
        mParams["uid"] = uid
    }
}
