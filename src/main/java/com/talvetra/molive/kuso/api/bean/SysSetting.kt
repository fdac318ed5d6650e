/*
 * System settings response holding an H5 url, a player settings string, two integer settings and
 * an icon.
 */
package com.talvetra.molive.kuso.api.bean

class SysSetting : BaseApiBean() {

    var guildH5: String? = null
    var playerSetting: String? = null
    var uploadImg: Int = 0
    var transport: Int = 0
    var sdIcon: String? = null
}
