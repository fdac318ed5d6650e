/*
 * Declares empty View and Presenter roles for the feed, with the view typed to its presenter.
 */
package com.talvetra.molive.kuso.gui.feed.contract

import unnamed.BaseView

interface FeedContract {


    interface View : BaseView<Presenter> {
    }

    interface Presenter {

    }
}
