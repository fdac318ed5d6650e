/*
 * Pairs a home-screen view, typed on its presenter, with an empty presenter interface.
 */
package com.talvetra.molive.kuso.gui.home.contract

import unnamed.BaseView

interface HomeContract {

    interface View : BaseView<Presenter>

    interface Presenter
}
