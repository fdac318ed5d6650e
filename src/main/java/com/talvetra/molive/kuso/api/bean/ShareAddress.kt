/*
 * Share response giving a url, an opus id and a thumbnail, with share text for each platform held
 * in desc.
 */
package com.talvetra.molive.kuso.api.bean

open class ShareAddress : BaseApiBean() {
    var url: String? = null
    var opusid: String? = null
    var srcThumb: String? = null
    var desc: Desc? = null

    /**
     * Holds one ShareItem per share target, and each of them may be null.
     */
    class Desc {
        var weibo: ShareItem? = null
        var weixin: ShareItem? = null
        var timeline: ShareItem? = null
        var qzone: ShareItem? = null
        var qq: ShareItem? = null
    }

    class ShareItem {
        /**
         * Both fields start as empty strings but are nullable, so a null can still be assigned to
         * them.
         */
        var title: String? = ""
        var desc: String? = ""
    }
}
