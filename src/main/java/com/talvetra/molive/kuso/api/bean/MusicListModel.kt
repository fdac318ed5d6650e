/*
 * One page of music items, with a nextOffset cursor string and a hasNext flag.
 */
package com.talvetra.molive.kuso.api.bean

import java.util.ArrayList

class MusicListModel {
    var nextOffset: String? = null
    var hasNext: Boolean = false
    var list: ArrayList<MusicItemModel>? = null
}
