/*
 * Presenter that does nothing beyond registering itself with its view when constructed.
 */
package com.talvetra.molive.kuso.gui.videopublish.presenter

import com.talvetra.molive.kuso.gui.videopublish.contract.VideoPublishContract

class VideoPublishPresenter(private val view: VideoPublishContract.View) : VideoPublishContract.Presenter {

    init {
        view.setPresenter(this)
    }

}
