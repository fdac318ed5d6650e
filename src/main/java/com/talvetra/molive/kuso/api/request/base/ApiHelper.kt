/*
 * Creates a new ApiBuilder for the given path; no state is shared.
 */
package com.talvetra.molive.kuso.api.request.base

object ApiHelper {
    fun obtainApiBuilder(path: String): ApiBuilder {
        return ApiBuilder(path)
    }
}
