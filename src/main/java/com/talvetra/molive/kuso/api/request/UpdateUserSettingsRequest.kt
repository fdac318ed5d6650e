/*
 * Builds a UserSettings request to /api/setting/updateUserSetting, where the caller's key becomes
 * the parameter name and holds value.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.UserSettings
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UpdateUserSettingsRequest(key: String?, value: String?) : ApiRequest<UserSettings>("/api/setting/updateUserSetting") {
    init {
        mParams[key] = value
    }
}
