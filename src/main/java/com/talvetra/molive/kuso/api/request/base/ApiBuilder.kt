/*
 * Collects request settings (params, headers, files, retries, timeout, method, path and an
 * optional lifecycle holder) through chained setters that each return the same builder. build then
 * hands all of it to ApiRequest. Nothing is sent or checked here; the builder is plain mutable
 * state that the request's builder constructor reads once.
 */
package com.talvetra.molive.kuso.api.request.base

import com.talvetra.live.core.api.request.base.Constant
import com.talvetra.live.core.api.request.base.ParamsMap
import unnamed.LifecycleManagerProvider
import java.io.File
import java.util.HashMap

class ApiBuilder(path: String) {
    /**
     * Only stored here; the request registers with this holder's manager when build runs.
     */
    var holdable: LifecycleManagerProvider? = null
    var params: MutableMap<String, String> = ParamsMap()
    var headers: MutableMap<String, String> = ParamsMap()
    var files: MutableMap<String, File> = HashMap<String, File>()
    var retryCount: Int = 0
    var timeout: Long = 10000
    /**
     * Stays POST unless setHttpMethod is called.
     */
    var httpMethod: Constant.HttpMethod = Constant.HttpMethod.POST
    var path: String = ""

    init {
        this.path = path
    }

    /**
     * A repeated name replaces the earlier value.
     */
    fun addParam(name: String, value: String): ApiBuilder {
        params.put(name, value)
        return this
    }

    fun addHeader(name: String, value: String): ApiBuilder {
        headers.put(name, value)
        return this
    }

    fun addFile(name: String, file: File): ApiBuilder {
        files.put(name, file)
        return this
    }

    fun setRetryCount(retryCount: Int): ApiBuilder {
        this.retryCount = retryCount
        return this
    }

    fun setTimeout(timeout: Long): ApiBuilder {
        this.timeout = timeout
        return this
    }

    fun setHttpMethod(httpMethod: Constant.HttpMethod): ApiBuilder {
        this.httpMethod = httpMethod
        return this
    }

    fun setPath(path: String): ApiBuilder {
        this.path = path
        return this
    }

    fun holdby(holdable: LifecycleManagerProvider): ApiBuilder {
        this.holdable = holdable
        return this
    }

    /**
     * The request copies the entries into its own maps, so later changes to this builder do not
     * reach it.
     */
    fun <T> build(beanClass: Class<T>): ApiRequest<T> {
        return ApiRequest<T>(this)
    }
}
