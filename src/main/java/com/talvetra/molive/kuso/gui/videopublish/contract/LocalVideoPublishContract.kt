/*
 * Pairs a view notified of single-image upload and publish results with a presenter that uploads
 * an image by path and type, then publishes an image URL with a description and original id.
 */
package com.talvetra.molive.kuso.gui.videopublish.contract

import com.talvetra.molive.kuso.api.bean.UploadNormalModel

import unnamed.BaseView

interface LocalVideoPublishContract {

    interface View : BaseView<Presenter> {
        fun uploadOneImageSuccess(model: UploadNormalModel?)

        fun uploadOneImageFail()

        fun publishSuccess()

        fun publishFail()
    }

    interface Presenter {

        fun uploadImage(path: String?, type: Int)

        fun publishImage(imageUrl: String?, description: String?, originalId: String?)
    }
}
