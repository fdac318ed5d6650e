/*
 * Callback interface for a click on a list's empty view.
 */
package com.talvetra.molive.kuso.gui.base.empty

interface EmptyViewListener {
    fun clickEmptyCallback()
}
