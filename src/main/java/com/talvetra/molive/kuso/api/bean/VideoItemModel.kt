/*
 * Describes one video item as a mutable bean extending BaseApiBean, with Gson SerializedName
 * annotations renaming two JSON keys. Nested Serializable classes hold the social counters and the
 * external source details. The companion constants give the three states that
 * resourceItemSelectType can take.
 */
package com.talvetra.molive.kuso.api.bean

import com.google.gson.annotations.SerializedName
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.profile.model.UploadListenerProfileModel

import java.io.Serializable

open class VideoItemModel : BaseApiBean() {

    var name: String? = null
    var user: User? = null
    var originalId: String? = null
    var opusId: String? = null
    var desc: String? = null
    var playNum: Int = 0
    var isUploadItem = 0
    var thumb: String? = null
    var srcUri: String? = null
    var count: Int = 0
    var isLike:Boolean=false
    var collection:Boolean=false

    var w: Int=0
    var h: Int=0

    var mode: Int = 0

    /**
     * Gson reads this from the capitalized JSON key "OriginalData", not "originalData".
     */
    @SerializedName("OriginalData")
    var originalData: OriginalData? = null

    /**
     * Gson reads the list from the JSON key "image", so a payload field named imageList would be
     * ignored.
     */
    @SerializedName("image")
    var imageList: ArrayList<ImageItemModel>? = null

    var topic: TopicData? = null

    var hotComments: ReplyItemModel? = null

    var uploadModel: UploadListenerProfileModel? = null

    var externalSourceInfo: ExternalSourceInfo? = null

    //挑选素材页面的item状态
    var resourceItemSelectType: Int = SELECT_TYPE_DEFAULT
    /**
     * Default is 0, selected is 1 and unselected is 2.
     */
    companion object {
        val SELECT_TYPE_DEFAULT = 0
        val SELECT_TYPE_SELECTED = 1
        val SELECT_TYPE_UNSELECT = 2
    }


    var uploader: String? = null

    /**
     * Starts as a new SNSNum with every count at 0.
     */
    var sns: SNSNum = SNSNum()

    /**
     * Prints only name, srcUri, user, originalData, opusId, desc and thumb, with string values in
     * single quotes.
     */
    override fun toString(): String {
        return "VideoItemModel{" +
                "name='" + name + '\''.toString() +
                ", srcUri='" + srcUri + '\''.toString() +
                ", user=" + user +
                ", originalData=" + originalData +
                ", opusId='" + opusId + '\''.toString() +
                ", desc='" + desc + '\''.toString() +
                ", thumb='" + thumb + '\''.toString() +
                '}'.toString()
    }

    var deleted = false

    class SNSNum : Serializable {
        var comment: Int = 0
        var love: Int = 0
        var share: Int = 0
    }

    /**
     * A new instance has sourceType set to the Chinese label for viewing the original text, and an
     * empty sourceUrl.
     */
    class ExternalSourceInfo : Serializable {
        //素材来源类型，如 查看原文，
        var sourceType: String = "查看原文"
        var sourceUrl: String = ""
    }
}
