/*
 * Returns the base URL, the test host in development and the release host otherwise, and logs
 * which one on every call.
 */
package com.talvetra.molive.kuso.api.request.base

import com.talvetra.molive.kuso.AppConfigs
import com.tencent.mm.opensdk.utils.Log

object ApiRequestUrl {
    fun getUrl(): String {
        val instance = AppConfigs.getInstance()
        val url: String
        if (instance.isDevelopment()) {
            Log.d("ApiRequestUrl","TEST_API  kuso api")
            url = "https://api.testhost.example"
        }else{
            Log.d("ApiRequestUrl","Release_API  release api")
            url = "https://api.releasehost.example"
        }
        return url
    }
}
