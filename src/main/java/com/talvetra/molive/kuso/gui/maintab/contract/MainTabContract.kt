/*
 * Declares the two sides of the main tab's view and presenter pair. The presenter checks tokens,
 * fetches notification counts and manages its subscriptions. It pushes counts, upload-file
 * closing, logout and cache clearing back to the view.
 */
package com.talvetra.molive.kuso.gui.maintab.contract

import com.talvetra.molive.kuso.gui.profile.event.UploadFileDeleteEvent
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import unnamed.BaseView

interface MainTabContract {

    interface View : BaseView<Presenter> {
        fun refreshNotificationNum(messageModel: NotificationMessageModel?)

        fun refreshProfileOpusNum(num: Int)

        fun closeUploadFile(event: UploadFileDeleteEvent?)

        fun logout()

        fun clearCache()
    }

    interface Presenter {
        fun detachView()

        fun attachView()

        fun checkToken(token: String?)

        fun getNotificationMessage()
    }

}
