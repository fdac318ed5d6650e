/*
 * Callbacks for a reply item's like toggle, tap and long press, carrying the item's ids and
 * content.
 */
package com.talvetra.molive.kuso.gui.notification.ui

interface ReplyOnClickListener {
    fun onLikeCliclk(isLike: Boolean, id: String?)
    fun onReplyItemclick(momoid: String?, opusid: String?, cmntid: String?, content: String?)
    fun onReplyItemLongclick(momoid: String?, opusid: String?, cmntid: String?, content: String?)
}
