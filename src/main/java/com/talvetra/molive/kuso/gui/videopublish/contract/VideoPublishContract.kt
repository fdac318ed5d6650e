/*
 * Placeholder view and presenter pair for video publishing that declares no methods.
 */
package com.talvetra.molive.kuso.gui.videopublish.contract

import unnamed.BaseView

interface VideoPublishContract {

    interface View : BaseView<Presenter>

    interface Presenter
}
