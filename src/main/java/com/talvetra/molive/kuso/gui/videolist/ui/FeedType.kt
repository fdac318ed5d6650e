/*
 * Four plain feed-kind constants, with no fields or methods attached.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

enum class FeedType{
    MY_PRODUCTION,

    MY_LIKE,

    ONE_VIDEO,

    SEARCH_VIDEO


}
