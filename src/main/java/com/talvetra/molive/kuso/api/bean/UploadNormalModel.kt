/*
 * Upload response giving the file name and url at the top level, not nested in data as
 * BlockUploadVideoModel does.
 */
package com.talvetra.molive.kuso.api.bean

class UploadNormalModel : BaseApiBean() {
    var filename: String? = null
    var url: String? = null
}
