/*
 * Describes one music track, with a numeric localMusicId beside a string id, tag data such as
 * title, artist and album, and size, bitrate, file name, url and path fields; every field starts
 * as null or zero.
 */
package com.talvetra.molive.kuso.api.bean

open class MusicItemModel : BaseApiBean() {

    var localMusicId: Int = 0

    var id: String? = null
    var title: String? = null
    var name: String? = null
    var artist: String? = null
    var album: String? = null
    var albumId: Int = 0
    var length: Long = 0
    var size: Int = 0
    var avgBitrate: Int = 0
    var fileName: String? = null
    var url: String? = null
    var path: String? = null
}
