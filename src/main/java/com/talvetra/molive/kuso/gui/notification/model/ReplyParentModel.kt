/*
 * The replied-to comment, carrying the same fields as a reply item.
 */
package com.talvetra.molive.kuso.gui.notification.model

class ReplyParentModel : ReplyItemModel()
