/*
 * Holds analytics event-name constants and thin wrappers over the GrowingIO SDK for tracking
 * events, page variables and the user id. Both tracking helpers attach an e_hasLogined flag. The
 * flag is 1 when AppSession reports a logged-in user and 0 otherwise, and it is read at the moment
 * of the call.
 */
package unnamed

import android.app.Activity

import com.growingio.android.sdk.collection.GrowingIO

import org.json.JSONObject

/**
 * 统计事件名称常量和事件追踪器
 */
class EventNames {

    companion object {

        val EVENT_LOGIN = "login"

        val EVENT_PUBLISH = "publish"

        val EVENT_HOME_SCROLL = "homeScroll"

        val EVENT_PLAY_VIDEO = "playVideo"

        val EVENT_PLAY_VIDEO_TO_END = "playVideoToEnd"

        fun trackEvent(eventKey: String) {
            val jsonObject = JSONObject()
            jsonObject.put("e_hasLogined", if (AppSession.isLoggedIn()) 1 else 0)
            GrowingIO.getInstance().track(eventKey, jsonObject)
        }

        fun trackEventWithParam(eventKey: String, paramKey: String, paramValue: String?) {
            val jsonObject = JSONObject()
            // The extra parameter is added before the login flag, so a paramKey of e_hasLogined is
            // replaced by the flag.
            jsonObject.put(paramKey, paramValue)
            jsonObject.put("e_hasLogined", if (AppSession.isLoggedIn()) 1 else 0)
            GrowingIO.getInstance().track(eventKey, jsonObject)
        }

        fun setPageNumberVariable(activity: Activity, ueKey: String, ue: Number) {
            GrowingIO.getInstance().setPageVariable(activity, ueKey, ue)
        }

        fun setPageStringVariable(activity: Activity, ueKey: String, ue: String) {
            GrowingIO.getInstance().setPageVariable(activity, ueKey, ue)
        }

        fun setUserId(userId: String?) {
            // A null id is skipped rather than sent.
            if (userId != null) {
                GrowingIO.getInstance().setUserId(userId)
            }
        }
    }
}
