/*
 * Serializable page of user search results, with a continuation offset, a hasNext flag and the
 * users.
 */
package com.talvetra.molive.kuso.gui.search.model

import java.io.Serializable
import java.util.ArrayList

class SearchUserRequestModel : Serializable {
    var nextOffset: String? = null
    var hasNext = false
    var list: ArrayList<SearchUser>? = null
}
