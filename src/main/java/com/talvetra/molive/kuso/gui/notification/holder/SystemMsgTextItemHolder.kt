package com.talvetra.molive.kuso.gui.notification.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnClickListener

import unnamed.ViewIds
import unnamed.RelativeTimeFormatter

/**
 *
 * 纯文字类型的消息
 */
class SystemMsgTextItemHolder (context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    var mListener: ReplyOnClickListener? = null

    fun setData(model: ReplyItemModel?, referenceTime: Long) {
        // A null model leaves the previous row's text in place.
        if (model == null) {
            return
        }
        itemView?.findViewById<TextView>(ViewIds.id.titleNotification)?.setText(model.title)
        itemView?.findViewById<TextView>(ViewIds.id.contentNotification)?.setText(model.content)

        if (referenceTime != 0L) {
            itemView?.findViewById<TextView>(ViewIds.id.time)?.visibility = View.VISIBLE
            // The time text is set only for a non-zero timestamp more than 120 units older than
            // referenceTime, and the timestamp is multiplied by 1000 for the formatter; otherwise
            // its text is cleared.
            if (model.timestamp != 0L && referenceTime - model.timestamp > 2 * 60) {
                itemView?.findViewById<TextView>(ViewIds.id.time)?.text = RelativeTimeFormatter.formatDayTime(model.timestamp * 1000)
            } else {
                itemView?.findViewById<TextView>(ViewIds.id.time)?.text = ""
            }
        } else {
            itemView?.findViewById<TextView>(ViewIds.id.time)?.visibility = View.GONE
        }
    }

}
