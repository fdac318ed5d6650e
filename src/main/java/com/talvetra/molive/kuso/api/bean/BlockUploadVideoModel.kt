/*
 * Response for an uploaded video block, whose nullable data gives the file name, the url and the
 * block index.
 */
package com.talvetra.molive.kuso.api.bean

class BlockUploadVideoModel : BaseApiBean() {
    var data: Data? = null

    class Data {
        var filename: String? = null
        var url: String? = null
        var index = 0
    }
}
