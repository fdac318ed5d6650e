/*
 * Builds a User request to /api/auth/login, sending phone_num and password as given, with no local
 * checks.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UserLoginRequest(phoneNum: String?, password: String?) : ApiRequest<User>("/api/auth/login") {

    init {
        mParams["phone_num"] = phoneNum
        mParams["password"] = password
    }
}
