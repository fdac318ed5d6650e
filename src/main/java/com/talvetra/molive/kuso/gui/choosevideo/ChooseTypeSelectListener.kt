/*
 * Callback that reports a chosen type id, which may be null.
 */
package com.talvetra.molive.kuso.gui.choosevideo

fun interface ChooseTypeSelectListener {

    fun selectType(id: Int?)
}
