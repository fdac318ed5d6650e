/*
 * One notification entry: who acted and who received it, which feed, clip and comment it concerns,
 * the reply text with the comment it answers, and display fields such as title, image, link and
 * opus details.
 */
package com.talvetra.molive.kuso.gui.notification.model

import com.talvetra.molive.kuso.api.bean.User
import java.io.Serializable

open class ReplyItemModel :Serializable{

    var timestamp: Long = 0
    var status: String? = ""
    var uid: String? = ""
    var fromUid: String? = ""
    var user: User? = null
    var fromUser: User? = null
    var feedId: String? = ""
    var clipId: String? = ""//分片id
    var ft: String? = ""//分片ft
    var cmntId: String? = ""
    var pcmntId: String? = ""
    var content: String? = ""//回复的内容
    var parent: ReplyParentModel? = null//回复的父类（即被回复的评论）
    var lovedUser: Int = 0
    /**
     * Title and linktext start with fixed text, while the other strings start empty.
     */
    var title: String = "系统消息"
    var image: String? = ""
    var link: String? = ""
    var linktext: String = "立即参与"
    var cursor: String? = ""
    var opusInfo: OpusInfo? = null
    var unread : Boolean = false
    var isLike: Boolean=false
    var toUid: String?=""
    var type: Int = 1
}
