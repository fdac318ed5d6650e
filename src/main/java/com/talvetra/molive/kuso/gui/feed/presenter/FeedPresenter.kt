/*
 * Presenter that hands itself to its feed view on construction.
 */
package com.talvetra.molive.kuso.gui.feed.presenter

import com.talvetra.molive.kuso.gui.feed.contract.FeedContract

class FeedPresenter(private val view: FeedContract.View) : FeedContract.Presenter{

    init {
        view.setPresenter(this)
    }
}
