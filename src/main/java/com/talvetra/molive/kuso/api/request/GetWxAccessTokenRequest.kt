/*
 * Exchanges a WeChat authorization code for a WxAccessToken by sending the app id, app secret,
 * code and the authorization_code grant type.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.WxAccessToken
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class GetWxAccessTokenRequest(code: String?) : ApiRequest<WxAccessToken>("/sns/oauth2/access_token") {
    init {
        mParams.put("appid", "YOUR_WX_APP_ID")
        mParams.put("secret", "YOUR_WX_APP_SECRET")
        mParams.put("code", code)
        mParams.put("grant_type", "authorization_code")
    }

    /**
     * Sends the request to the WeChat API host joined with mPath.
     */
    override fun getUrl(): String {
        return "https://api.weixin.qq.com" + mPath
    }

}
