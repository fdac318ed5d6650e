package com.talvetra.molive.kuso.gui.videodraft.view.videorangebar;

/**
 * Told while a range of a VideoRangeSelectorView is dragged, when the drag ends and when another
 * range gets selected.
 */
public interface RangeBarListener {
    void onRangeMoving(VideoRange videoRange);

    void onRangeMoveStopped(VideoRange videoRange);

    void onSelectedRangeSwitched(VideoRange videoRange);
}
