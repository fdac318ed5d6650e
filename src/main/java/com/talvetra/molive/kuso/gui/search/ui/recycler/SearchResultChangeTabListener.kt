/*
 * Declares one callback, changeTab, which receives an integer tab group to switch to.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

interface SearchResultChangeTabListener {

    fun changeTab(tabGroup: Int)
}
