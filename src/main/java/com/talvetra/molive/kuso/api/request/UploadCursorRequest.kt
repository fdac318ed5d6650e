/*
 * Builds an UploadCursorModel request to /api/action/setCursor, sending type and cursor exactly as
 * the caller passes them.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.notification.model.UploadCursorModel

class UploadCursorRequest(type: String?, cursor: String?) : ApiRequest<UploadCursorModel>("/api/action/setCursor") {
    init {
        mParams["type"] = type
        mParams["cursor"] = cursor
    }
}
