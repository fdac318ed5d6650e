/*
 * Callbacks signalling that one comment was added or one was deleted.
 */
package com.talvetra.molive.kuso.gui.notification.ui

interface ReplyOnAddCommentListener {
    fun onAddOneComment()
    fun onDeleteOneComment()
}
