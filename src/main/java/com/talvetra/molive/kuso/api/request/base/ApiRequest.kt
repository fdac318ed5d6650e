/*
 * Builds requests against the base URL that ApiRequestUrl chooses. It adds the logged-in user's
 * token and a User-Agent header to whatever the base request fills in. A request built from
 * ApiBuilder copies that builder's settings. When given a lifecycle holder, it registers with the
 * holder's manager, so onLifeEnd cancels it.
 */
package com.talvetra.molive.kuso.api.request.base

import android.net.Uri
import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.User
import unnamed.AppConfig
import unnamed.AppInfo
import unnamed.BaseRequest
import unnamed.LifeEndListener
import unnamed.LifecycleManagerProvider
import java.io.File

open class ApiRequest<T> : BaseRequest<T>, LifeEndListener {
    var mPath: String

    constructor(path: String) : super() {
        mPath = path
    }

    override fun getUrl(): String {
        return ApiRequestUrl.getUrl() + mPath
    }

    override fun isKusoHost(): Boolean {
        val url = url
        val uri = Uri.parse(url)
        val host = uri?.host
        // Hosts are compared exactly; any other host, or a URL with no host, gives false.
        val isKusoHost = "api.testhost.example" == host || "api.releasehost.example" == host
        return isKusoHost
    }

    override fun fillParams(params: MutableMap<String, String>, files: MutableMap<String, File>) {
        super.fillParams(params, files)
        val accountManager = AppConfig.getInstance().accountManager
        // The token is added only when logged in and the stored user has a non-empty token;
        // otherwise params stay as the base filled them.
        if (accountManager.isLoggedIn) {
            val store = AppConfig.getInstance().store
            val user = store.user as User?
            if (user != null && !TextUtils.isEmpty(user.token)) {
                params.put("token", user.token!!)
            }
        }
    }

    override fun fillHeaders(headers: MutableMap<String, String>) {
        super.fillHeaders(headers)
        val userAgent: String = AppInfo.getUserAgent()
        // Put after super, so it replaces any User-Agent the base set.
        headers.put("User-Agent", userAgent)
    }

    constructor(builder: ApiBuilder) : super() {
        mParams.putAll(builder.params)
        mHeaders.putAll(builder.headers)
        mFiles.putAll(builder.files)
        mRetryCount = builder.retryCount
        mTimeout = builder.timeout
        mHttpMethod = builder.httpMethod
        mPath = builder.path
        holdBy(builder.holdable)
    }

    fun holdBy(holdable: LifecycleManagerProvider?): ApiRequest<T> {
        if (holdable != null) {
            holdable.manager?.register(this)
        }
        return this
    }

    fun tryHoldBy(holdable: Any?): ApiRequest<T> {
        return if (holdable is LifecycleManagerProvider) {
            holdBy(holdable)
        } else this
    }

    override fun onLifeEnd() {
        cancel()
    }
}
