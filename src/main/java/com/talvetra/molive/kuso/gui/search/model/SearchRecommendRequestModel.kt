/*
 * Serializable list of recommended search entries, each carrying text, type, id and icon strings
 * that default to empty.
 */
package com.talvetra.molive.kuso.gui.search.model

import java.io.Serializable
import java.util.ArrayList

class SearchRecommendRequestModel : Serializable {
    var list: ArrayList<SearchRecommendModel>? = null

    class SearchRecommendModel : Serializable {
        var text = ""
        var type = ""
        var id = ""
        var icon = ""
    }

}
