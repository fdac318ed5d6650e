/*
 * Updates the profile and returns the resulting User, sending only the non-empty fields apart from
 * sign.
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class ProfileUpdateRequest(nickname: String?, avatar: String?, sign: String?, token: String?) : ApiRequest<User>("/api/profile/update") {

    init {
        // token, nickname and avatar are each skipped when null or empty; for example, nickname ""
        // with avatar "a.png" sends only avatar and sign.
        if (!TextUtils.isEmpty(token)) {
            mParams.put("token", token)
        }
        if (!TextUtils.isEmpty(nickname)) {
            mParams.put("nickname", nickname)
        }
        if (!TextUtils.isEmpty(avatar)) {
            mParams.put("avatar", avatar)
        }
        // sign is put even when it is null or empty.
        mParams.put("sign", sign)
    }

}
