/*
 * Wraps a nullable list of audio effect items and, unlike the other beans here, does not extend
 * BaseApiBean.
 */
package com.talvetra.molive.kuso.api.bean

import java.util.ArrayList

class AudioEffectListModel {
    var list: ArrayList<AudioEffectItemModel>? = null
}
