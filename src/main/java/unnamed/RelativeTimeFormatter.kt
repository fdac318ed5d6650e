/*
 * Formats a timestamp in seconds as a relative label and falls back to dates for older times. The
 * public overload supplies the current time in seconds.
 */
package unnamed

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 相对时间格式化工具
 */
class RelativeTimeFormatter {

    companion object {

        fun timeAgo(timestamp: Long?): String {
            val _t = System.currentTimeMillis() / 1000
            return timeAgo(timestamp, _t)
        }

        @SuppressLint("SimpleDateFormat")
        private fun timeAgo(timestamp: Long?, _t: Long?): String {
            if (timestamp == null || _t == null) return "刚刚"

            val i = _t - timestamp
            val aMinute = 60L
            val anHour = 60L * aMinute
            val aDay = 24L * anHour

            if (i < 0) return "刚刚"
            if (i < aMinute) return "刚刚"
            if (i < anHour) return "${i / aMinute}分钟前"
            // Dividing twice by aMinute yields hours, so 7200 s gives 2.
            if (i < aDay) return "${i / aMinute / aMinute}小时前"
            // A whole-day count under 2 returns the yesterday label with its trailing space. For
            // example, 100000 s gives 1 day.
            if (i / aMinute / aMinute / 24 < 2) return "昨天 "
            // When days/30 is below 12, meaning under 360 days, the label shows month-day and
            // time; older times show the full date. Seconds become milliseconds for Date.
            if ((i / aMinute / aMinute / 24) / 30 < 12) return formatDayTime(timestamp * 1000)
            else return formatDay(timestamp * 1000)
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDay(timestamp: Long): String {
            return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp))
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDayTime(timestamp: Long): String {
            return SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
        }
    }
}
