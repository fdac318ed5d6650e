/*
 * Update-check response holding the version code, a force flag, a description, a download url and
 * a show flag.
 */
package com.talvetra.molive.kuso.api.bean

class CheckAppUpdate : BaseApiBean() {
    var version: Int = 0
    //是否是强制更新  true  表示是强制更新
    var force: Boolean = false
    //升级明细
    var desc: String = ""
    var appUrl: String = ""
    var isShow: Boolean = false
}
