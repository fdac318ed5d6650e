/*
 * Holds the upload entries that ProfileVideoUploadCacheUtil turns into and reads from JSON for
 * each user.
 */
package com.talvetra.molive.kuso.gui.profile.model

import com.talvetra.molive.kuso.api.bean.VideoItemModel

import java.io.Serializable
import java.util.ArrayList

class UploadCacheModel : Serializable {
    var uploadList = ArrayList<VideoItemModel>()
}
