/*
 * Renews a WeChat token from a refresh token and returns a WxAccessToken; unlike
 * GetWxAccessTokenRequest, it sends no app secret.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.WxAccessToken
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class RefreshWxAccessTokenRequest(refreshToken: String?) : ApiRequest<WxAccessToken>("/sns/oauth2/refresh_token") {

    init {
        mParams.put("appid", "YOUR_WX_APP_ID")
        mParams.put("refresh_token", refreshToken)
        mParams.put("grant_type", "refresh_token")
    }

    /**
     * Sends the request to the WeChat API host joined with mPath.
     */
    override fun getUrl(): String {
        return "https://api.weixin.qq.com" + mPath
    }

}
