/*
 * API bean for one audio effect, adding a name, an icon and a url to the base status fields.
 */
package com.talvetra.molive.kuso.api.bean

open class AudioEffectItemModel : BaseApiBean() {
    var name: String? = null
    var icon: String? = null
    var url: String? = null

}
