/*
 * Builds report-page URLs from the API base URL, /index/report and a query of uid, type and id,
 * then passes the result through HostSetting.apply.
 */
package unnamed

import com.talvetra.mmutil.HostSetting
import com.talvetra.molive.kuso.api.request.base.ApiRequestUrl

/**
 * 举报相关的URL和对象类型常量
 * 集中管理举报功能所需的URL路径和类型常量
 */
class ReportUrls {

    companion object {

        val TYPE_OBJ_ONE = 1
        val TYPE_OBJ_TWO = 2
        val TYPE_OBJ_THREE = 3

        val PATH_REPORT = "/index/report"

        fun buildReportUrl(objectType: Int, id: String, uid: String): String {
            val params = "?uid=$uid&type=$objectType&id=$id"
            return HostSetting.apply(ApiRequestUrl.getUrl() + PATH_REPORT + params)
        }

        fun buildCommentReportUrl(objectType: Int, opusId: String, commentId: String, uid: String): String {
            // Comment reports use an id made of the opus and comment ids joined by an underscore,
            // so 12 and 34 give 12_34.
            val objectId = "${opusId}_$commentId"
            val params = "?uid=$uid&type=$objectType&id=$objectId"
            return HostSetting.apply(ApiRequestUrl.getUrl() + PATH_REPORT + params)
        }
    }
}
