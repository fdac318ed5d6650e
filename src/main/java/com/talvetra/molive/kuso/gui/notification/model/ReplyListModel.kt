/*
 * One page of notifications, with hasNext and nextOffset used to ask for the next page.
 */
package com.talvetra.molive.kuso.gui.notification.model

import java.io.Serializable

class ReplyListModel : Serializable {
    var hasNext: Boolean = false
    var nextOffset: String? =null

    var list: ArrayList<ReplyItemModel>? = null

}
