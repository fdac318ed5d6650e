package com.talvetra.molive.kuso.gui.videolist.ui

/**
 * Entries carry no data; each existing comment names the page the list belongs to.
 */
enum class RecyclerViewType {
    //视频页面首页
    VIDEO_HOME,
    //话题相关页面
    VIDEO_TOPIC,
    //原创视频
    VIDEO_ORIGINAL,
    //视频作品
    VIDEO_FEED
}
