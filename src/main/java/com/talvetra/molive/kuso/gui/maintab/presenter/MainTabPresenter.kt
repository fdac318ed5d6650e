/*
 * Connects app-wide events and API requests to the main tab view. The constructor links itself to
 * the view and builds six main-thread subscribers. attachView registers those subscribers and
 * detachView unregisters them, so events reach the view only between those two calls. A logout
 * event sends a server logout, then clears the session, stored tokens, notification preferences
 * and upload settings before telling the view. Notification refreshes and feed notices both
 * request the total notification count again, and each response goes to refreshNotificationNum.
 */
package com.talvetra.molive.kuso.gui.maintab.presenter

import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.api.bean.CheckToken
import com.talvetra.molive.kuso.api.request.CheckTokenRequest
import com.talvetra.molive.kuso.api.request.NotificationMessageRequest
import com.talvetra.molive.kuso.api.request.UserLogoutRequest
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutEvent
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutType
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.foundation.eventcenter.eventpb.PbFeedNoticeEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.maintab.contract.MainTabContract
import com.talvetra.molive.kuso.gui.notification.event.NotificationRefreshEvent
import com.talvetra.molive.kuso.gui.notification.ui.NotificationActivity
import com.talvetra.molive.kuso.gui.profile.event.ProfileOpusNumEvent
import com.talvetra.molive.kuso.gui.profile.event.UploadFileDeleteEvent
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.talvetra.molive.kuso.gui.setting.event.ClearCacheEvent
import com.sina.weibo.sdk.auth.AccessTokenKeeper

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.SettingsCache
import unnamed.PreferenceHelper
import unnamed.ToastUtils

class MainTabPresenter(var view: MainTabContract.View) : MainTabContract.Presenter {

    private val logoutEvent: MainThreadSubscriber<LogoutEvent>
    var refreshCursorNoticeEvent: MainThreadSubscriber<NotificationRefreshEvent>
    var pbFeedNoticeEvent: MainThreadSubscriber<PbFeedNoticeEvent>
    var profileOpusNumEvent: MainThreadSubscriber<ProfileOpusNumEvent>
    var uploadFileDeleteEvent: MainThreadSubscriber<UploadFileDeleteEvent>
    var clearCacheEvent: MainThreadSubscriber<ClearCacheEvent>

    init {
        // Links the view to this presenter at once, so the view holds it even before attachView
        // registers any subscriber.
        view.setPresenter(this)

        // Only the toast depends on the logout type. For a null event or an unmatched type, the
        // toast is skipped but all of the cleanup below still runs.
        logoutEvent = object : MainThreadSubscriber<LogoutEvent>() {
            override fun onEventMainThread(event: LogoutEvent?) {
                when (event?.logoutType) {
                    LogoutType.USER_LOGIN_OUT -> ToastUtils.show("退出登录成功")
                    LogoutType.KICK -> ToastUtils.show("您的账号在别的手机登录")
                    LogoutType.TOKEN_TIMEOUT -> ToastUtils.show("登录已过期，请重新登录")
                    else -> {}
                }
                // Reads the session token for the server request before AppSession.logout() is
                // called on the next line.
                logout(AppSession.getToken())
                AppSession.logout()
                AccessTokenKeeper.clear(AppContext.getInstance().application)

                // Clears the whole notification_preference store, not single keys.
                PreferenceHelper.open("notification_preference").clear()

                // The ?. calls do nothing when sysSetting is null; otherwise the upload and
                // transport values both go back to 0.
                SettingsCache.sysSetting?.uploadImg = 0
                SettingsCache.sysSetting?.transport = 0

                // The view is told last, after all of the local state above has been reset.
                view.logout()
            }
        }

        // This subscriber and the feed-notice subscriber both ignore the event's contents and
        // request the total count again.
        refreshCursorNoticeEvent = object : MainThreadSubscriber<NotificationRefreshEvent>() {
            override fun onEventMainThread(event: NotificationRefreshEvent?) {
                getNotificationMessage(NotificationActivity.NOTIFICATION_TOTAL_REQUEST)
            }
        }

        pbFeedNoticeEvent = object : MainThreadSubscriber<PbFeedNoticeEvent>() {
            override fun onEventMainThread(event: PbFeedNoticeEvent?) {
                getNotificationMessage(NotificationActivity.NOTIFICATION_TOTAL_REQUEST)
            }
        }

        profileOpusNumEvent = object : MainThreadSubscriber<ProfileOpusNumEvent>() {
            override fun onEventMainThread(event: ProfileOpusNumEvent?) {
                // A null event is dropped; otherwise opusNum is passed straight to the view.
                event?.let {
                    view.refreshProfileOpusNum(it.opusNum)
                }
            }
        }

        uploadFileDeleteEvent = object : MainThreadSubscriber<UploadFileDeleteEvent>() {
            override fun onEventMainThread(event: UploadFileDeleteEvent?) {
                // Passes the event on even when it is null, which the view's nullable parameter
                // allows.
                view.closeUploadFile(event)
            }
        }

        clearCacheEvent = object : MainThreadSubscriber<ClearCacheEvent>() {
            override fun onEventMainThread(event: ClearCacheEvent?) {
                view.clearCache()
            }
        }
    }

    /**
     * Undoes attachView for the same six subscribers.
     */
    override fun detachView() {
        logoutEvent.unregister()
        pbFeedNoticeEvent.unregister()
        uploadFileDeleteEvent.unregister()
        refreshCursorNoticeEvent.unregister()
        profileOpusNumEvent.unregister()
        clearCacheEvent.unregister()
    }

    /**
     * Registers all six subscribers; pair each call with detachView.
     */
    override fun attachView() {
        logoutEvent.register()
        pbFeedNoticeEvent.register()
        uploadFileDeleteEvent.register()
        refreshCursorNoticeEvent.register()
        profileOpusNumEvent.register()
        clearCacheEvent.register()
    }

    /**
     * Only an explicit reg == false dispatches a TOKEN_TIMEOUT logout, which this presenter's own
     * logoutEvent handles while it is registered. A null bean or a null reg leaves everything
     * unchanged.
     */
    override fun checkToken(token: String?) {
        CheckTokenRequest(token).tryHoldBy(view).execute(object : ApiCallback<CheckToken>() {
            override fun onSuccess(token: CheckToken?) {
                super.onSuccess(token)
                if (token?.reg == false) {
                    NotifyDispatcher.dispatch(LogoutEvent(LogoutType.TOKEN_TIMEOUT))
                }
            }
        })
    }

    override fun getNotificationMessage() {
        getNotificationMessage(NotificationActivity.NOTIFICATION_TOTAL_REQUEST)
    }

    /**
     * Sends the server logout; success gets no handling beyond the base callback's.
     */
    fun logout(token: String?) {
        UserLogoutRequest(token).tryHoldBy(view).execute(object : ApiCallback<BaseApiBean>() {
            override fun onSuccess(bean: BaseApiBean?) {
                super.onSuccess(bean)
            }
        })
    }

    /**
     * type must not be null, because the !! throws before any request is built. Both callers in
     * this class pass NOTIFICATION_TOTAL_REQUEST.
     */
    fun getNotificationMessage(type: String?) {
        NotificationMessageRequest(type!!).tryHoldBy(view).execute(object : ApiCallback<NotificationMessageModel>() {
            override fun onSuccess(bean: NotificationMessageModel) {
                super.onSuccess(bean)
                // Each successful response hands the whole model to the view.
                view.refreshNotificationNum(bean)
            }
        })
    }

}
