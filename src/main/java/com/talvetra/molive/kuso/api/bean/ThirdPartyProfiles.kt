/*
 * Reports the bind state of the WEIBO, WEIXIN and PHONE accounts, each held as a nullable nested
 * object with a bind flag and a name.
 */
package com.talvetra.molive.kuso.api.bean

class ThirdPartyProfiles : BaseApiBean() {
    var WEIBO: Weibo? = null
    var WEIXIN: Weixin? = null
    var PHONE: Phone? = null

    /**
     * Declared inner, as Weixin and Phone are too, so each instance keeps a reference to an outer
     * ThirdPartyProfiles and needs one to be created.
     */
    inner class Weibo {
        var bind:Boolean= false
        var weiboName:String= ""
    }

    inner class Weixin {
        var bind:Boolean= false
        var weixinName:String= ""
    }

    inner class Phone {
        var bind:Boolean= false
        var phoneNum:String= ""
    }
}
