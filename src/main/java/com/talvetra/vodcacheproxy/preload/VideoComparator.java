/*
 * Orders feeds by getVideoHot, highest first. For example, hotness 5 against 9 returns 4, placing
 * the second feed first.
 */
package com.talvetra.vodcacheproxy.preload;

import java.util.Comparator;

/**
 * 按视频热度从高到低排序
 */
public class VideoComparator implements Comparator<BaseFeed> {
    @Override
    public int compare(BaseFeed baseFeed1, BaseFeed baseFeed2) {
        return baseFeed2.getVideoHot() - baseFeed1.getVideoHot();
    }
}
