/*
 * Binds a ReplyItemModel to a text row that carries a link, filling the title, content and link
 * text and showing, blanking or hiding the time. Tapping the container opens the link of whichever
 * model setData stored last, or shows a toast when that link is empty. Before any bind the tap is
 * ignored.
 */
package com.talvetra.molive.kuso.gui.notification.holder

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnClickListener

import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ToastUtils
import unnamed.RelativeTimeFormatter

class SystemMsgTextUrlItemHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Private and set only in setData, so the tap handler can only open the link of a model that
     * was bound to this row.
     */
    private var mModel: ReplyItemModel? = null

    var context: Context = context

    var mListener: ReplyOnClickListener? = null


    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.id.textUrlNotificationContainer)?.setOnClickListener {
            mModel?.let {
                if (StringUtils.isEmpty(it.link)) {
                    ToastUtils.show("链接出错")
                } else {
                    KusoGoto.startWebActivity(this.context, it.link!!, it.title)
                }
            }
        }
    }

    fun setData(model: ReplyItemModel?,referenceTime: Long) {
        // Returning early on null keeps the stored model and the texts from the previous bind.
        if (model == null) {
            return
        }
        mModel = model
        itemView?.findViewById<TextView>(ViewIds.id.titleUrlNotification)?.setText(model.title)
        itemView?.findViewById<TextView>(ViewIds.id.contentUrlNotification)?.setText(model.content)
        itemView?.findViewById<TextView>(ViewIds.id.takePartIn)?.setText(model.linktext)

        // A zero referenceTime hides the time view. For referenceTime 500, timestamp 300 (gap 200)
        // shows the formatted 300000, while timestamp 400 (gap 100) gives an empty text.
        if (referenceTime != 0L) {
            itemView?.findViewById<TextView>(ViewIds.id.time)?.visibility = View.VISIBLE
            // Zero timestamps and gaps of 120 or less clear the time text; timestamp is scaled
            // by 1000 before formatting.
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
