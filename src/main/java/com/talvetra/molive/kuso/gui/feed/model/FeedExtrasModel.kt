/*
 * Serializable bundle of feed state, so one object can carry paging, search, loaded items, user,
 * opus and position.
 */
package com.talvetra.molive.kuso.gui.feed.model

import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.videolist.ui.FeedType

import java.io.Serializable
import java.util.ArrayList

class FeedExtrasModel : Serializable {
    /**
     * Paging starts at offset "0".
     */
    var nextOffset: String? = "0"
    var hasNext: Boolean = false
    var searchKey: String? = ""
    var list: ArrayList<VideoItemModel>? = null
    var user: User? = null
    var opusId: String = ""
    var whetherShowCommon: Boolean = false
    var position: Int = 0
    var fromType: FeedType? = null
    var stickCommentId: String? = "" //置顶的id
}
