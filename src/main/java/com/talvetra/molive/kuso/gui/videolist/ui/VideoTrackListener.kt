/*
 * A callback contract with one method that takes a page value as a Number.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

interface VideoTrackListener {
    fun setPageVariable(number: Number)
}
