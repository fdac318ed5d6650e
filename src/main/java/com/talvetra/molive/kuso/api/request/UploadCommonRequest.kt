/*
 * Builds an UploadNormalModel upload to /api/upload/common on a fixed host, sending the file at
 * path, the type and an optional token.
 */
package com.talvetra.molive.kuso.api.request

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.UploadNormalModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest
import java.io.File

class UploadCommonRequest(type: String?, path: String?, token: String?) : ApiRequest<UploadNormalModel>("/api/upload/common") {

    init {
        if (!TextUtils.isEmpty(token)) {
            mParams["token"] = token
        }
        // A null path makes the File constructor throw NullPointerException.
        mFiles["file"] = File(path)
        mParams["type"] = type
    }

    override fun getUrl(): String {
        return "https://api.app.example" + mPath
    }
}
