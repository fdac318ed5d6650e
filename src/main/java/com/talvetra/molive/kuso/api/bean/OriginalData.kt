/*
 * Describes original source media: uploader, id, name, source uri, thumbnail, width and height,
 * duration and a cut flag.
 */
package com.talvetra.molive.kuso.api.bean

class OriginalData : BaseApiBean() {

    var uploader: String= ""

    var originalId: String = ""

    var name: String = ""

    var srcUri: String = ""

    /**
     * Kept as a string starting at "0", so any numeric use needs parsing.
     */
    var count: String = "0"

    var w: Int = 0

    var h: Int = 0

    var duration: Long = 0L

    var isCut: Boolean = false

    var thumb: String = ""
}
