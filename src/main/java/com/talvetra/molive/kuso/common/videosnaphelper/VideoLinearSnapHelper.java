package com.talvetra.molive.kuso.common.videosnaphelper;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Snaps a video list one item at a time and reports when the snapped position changes.
 */
public class VideoLinearSnapHelper extends PagerSnapHelper {

    public interface OnPositionChangedListener {
        void onPositionChanged(int oldPosition, int newPosition);
    }

    private OnPositionChangedListener listener;
    private int position = 0;

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (target != RecyclerView.NO_POSITION && target != position) {
            int old = position;
            position = target;
            if (listener != null) {
                listener.onPositionChanged(old, target);
            }
        }
        return target;
    }
}
