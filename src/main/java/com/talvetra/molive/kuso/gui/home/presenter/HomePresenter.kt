/*
 * Home presenter whose only behavior is registering itself with its view on construction.
 */
package com.talvetra.molive.kuso.gui.home.presenter

import com.talvetra.molive.kuso.gui.home.contract.HomeContract

class HomePresenter(private val view: HomeContract.View) : HomeContract.Presenter {
    init {
        view.setPresenter(this)
    }
}
