/*
 * Holds a nullable VideoItemModel list with a hasNext flag and a nextOffset string.
 */
package com.talvetra.molive.kuso.api.bean

class VideoListModel {
    var hasNext: Boolean = false
    var nextOffset: String?=null
    var list: ArrayList<VideoItemModel>?=null
}
