/*
 * Builds a CopyLinkRequestModel-typed request for "/api/tool/getUrlInfo" from a url parameter that
 * Kotlin requires to be non-null.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.videopublish.model.CopyLinkRequestModel

class CopyLinkRequest(url: String) : ApiRequest<CopyLinkRequestModel>("/api/tool/getUrlInfo") {
    init {
        mParams.put("url", url)
    }
}
