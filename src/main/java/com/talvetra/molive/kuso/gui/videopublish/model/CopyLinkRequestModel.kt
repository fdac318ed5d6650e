/*
 * Serializable request body for publishing from a copied link. It carries the source page address,
 * its type and a numeric type. It also holds a list of resource items, each with a type, pixel
 * size, media URL, cover image URL and source name.
 */
package com.talvetra.molive.kuso.gui.videopublish.model

import java.io.Serializable
import java.util.ArrayList

class CopyLinkRequestModel : Serializable {
    /**
     * sourceUrl : 视频来源页面地址
     * sourceType : toutiao
     * type : 2
     * resources : [{"type":2,"url":"http://vc.yun.toutiao.com/AC7082e6d2ad71bb467fa9b469373ff4291e180000001a1f08b4f6-a0b2-11e9-b509-88d7f681b131","width":624,"height":352,"videoPic":"http://p3-tt.byteimg.com/img/pgc-image/dd1624f405fa46e9a64070dbbd25472a~120x120.jpg","source":"..."}]
     */

    var sourceUrl: String
    /**
     * Empty by default, so the fields are never null even before they are assigned.
     */
    var sourceType: String
    var type: Int = 0

    /**
     * Stays null until it is set, unlike the string fields.
     */
    var resources: ArrayList<CopyLinkItemModel>? = null

    init {
        sourceUrl = ""
        sourceType = ""
    }

    /**
     * One media resource of the request; its strings start empty and its numbers start at 0.
     */
    class CopyLinkItemModel : Serializable {
        /**
         * type : 2
         * url : http://vc.yun.toutiao.com/AC7082e6d2ad71bb467fa9b469373ff4291e180000001a1f08b4f6-a0b2-11e9-b509-88d7f681b131
         * width : 624
         * height : 352
         * videoPic : http://p3-tt.byteimg.com/img/pgc-image/dd1624f405fa46e9a64070dbbd25472a~120x120.jpg
         * source : 视频作者
         */

        var type: Int = 0
        var width: Int = 0
        var height: Int = 0
        var url: String
        var videoPic: String
        var source: String

        init {
            url = ""
            videoPic = ""
            source = ""
        }
    }
}
