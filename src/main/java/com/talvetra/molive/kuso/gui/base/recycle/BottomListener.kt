/*
 * Scroll callbacks for reaching the bottom and first visible positions.
 */
package com.talvetra.molive.kuso.gui.base.recycle

interface BottomListener {
    // 滑到最底部
    fun onScrollToBottom()
    fun onFirstShowItemPosition(firstPosition: Int, secondPosition: Int)
}
