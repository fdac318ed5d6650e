/*
 * A request with no parameters that reads the user's settings into UserSettings.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.UserSettings
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class GetUserSettingsRequest : ApiRequest<UserSettings>("/api/setting/getUserSetting")
