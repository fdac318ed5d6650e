/*
 * Sends client diagnostics to the server as fire-and-forget requests: either a string map
 * serialized into one JSON object, or a media file's URL, type and MD5. Each call checks network
 * availability first and silently drops the log when offline or when any input is missing. The
 * empty callbacks mean responses and errors are ignored.
 */
package unnamed

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.MediaLogUploadRequest
import com.talvetra.molive.kuso.api.request.SendClientLogRequest

import org.json.JSONObject

/**
 * 客户端日志工具类
 */
object ClientLogger {

    fun sendClientLog(logMap: Map<String, String>?) {
        if (logMap.isNullOrEmpty() || !NetworkUtils.isNetworkAvailable()) {
            return
        }

        val jsonObject = JSONObject()
        // Every entry becomes a string field, and a map's keys are unique, so no field overwrites
        // another.
        for ((key, value) in logMap) {
            jsonObject.put(key, value)
        }

        val jsonStr = jsonObject.toString()
        SendClientLogRequest(jsonStr).execute(object : ApiCallback<BaseApiBean>() {})
    }

    fun uploadMediaLog(strUrl: String?, fileType: String?, fileMd5: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }

        if (strUrl.isNullOrEmpty() || fileType.isNullOrEmpty() || fileMd5.isNullOrEmpty()) {
            return
        }

        MediaLogUploadRequest(strUrl, fileType, fileMd5).execute(object : ApiCallback<BaseApiBean>() {})
    }
}
