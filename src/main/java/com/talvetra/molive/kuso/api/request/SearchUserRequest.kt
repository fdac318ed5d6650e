/*
 * Builds a SearchUserRequestModel request to /api/profile/searchUserList; the search text goes
 * under the plural key "keywords", alongside offset.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel

class SearchUserRequest(keywords: String?, offset: String?) : ApiRequest<SearchUserRequestModel>("/api/profile/searchUserList") {
    init {
        mParams["offset"] = offset
        mParams["keywords"] = keywords
    }
}
