/*
 * Two callbacks, audioDown and audioUp, for reacting to audio changes.
 */
package com.talvetra.molive.kuso.gui.main.ui

interface AudioChangeListener {
    fun audioDown()
    fun audioUp()
}
