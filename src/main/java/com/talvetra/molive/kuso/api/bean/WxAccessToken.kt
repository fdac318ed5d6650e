package com.talvetra.molive.kuso.api.bean

/**
 * WeChat's OAuth token answer; errcode is 0 when the exchange worked.
 */
class WxAccessToken {
    var access_token: String? = null
    var refresh_token: String? = null
    var openid: String? = null
    var expires_in: Long = 0
    var errcode: Int = 0
    var errmsg: String? = null
}
