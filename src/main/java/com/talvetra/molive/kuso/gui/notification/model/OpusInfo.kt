/*
 * Holds a work's id, thumbnail, mode and deleted flag for one notification.
 */
package com.talvetra.molive.kuso.gui.notification.model

import java.io.Serializable

class OpusInfo : Serializable {
    var opusid: String? = ""
    var thumb: String? = ""
    var mode = 0
    var deleted: Boolean = false
}
