/*
 * Pairs a view told whether publishing succeeded with a presenter that publishes from a copied
 * link's source, URL, cover and author fields.
 */
package com.talvetra.molive.kuso.gui.videopublish.contract

import unnamed.BaseView

interface CopyLinkPublishContract {

    interface View : BaseView<Presenter> {
        fun publishSuccess()

        fun publishFail()
    }

    interface Presenter {

        fun publishImage(sourceUrl: String?, sourceType: String?, url: String?, videoPic: String?, source: String?)
    }
}
