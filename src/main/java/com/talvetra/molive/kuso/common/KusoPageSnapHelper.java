/*
 * Pager-style snap helper that reports page changes. Each time the RecyclerView asks for the snap
 * distance to a target view, the target's adapter position is compared with the last one seen. If
 * it differs, the listener gets the old and new positions and the stored position is updated. The
 * snap distance itself comes unchanged from PagerSnapHelper.
 */
package com.talvetra.molive.kuso.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class KusoPageSnapHelper extends PagerSnapHelper {
    private PositionChangedListener positionListener;
    /**
     * Holds -1 before the first snap, so the first notification reports oldPos -1.
     */
    private int currentPosition = -1;

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        //获取将要显示的位置，如果和之前不一样就通知
        int pos = layoutManager.getPosition(targetView);
        // Repeated snap calculations for the same target page do not notify again.
        if (currentPosition != pos) {
            if (positionListener != null) {
                positionListener.onPositionChanged(currentPosition, pos);
            }
            // Updated even when no listener is set, so a listener added later receives the real
            // old position.
            currentPosition = pos;
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    public void setOnPositionChangedListener(PositionChangedListener positionChangedListener)
    {
        positionListener = positionChangedListener;
    }

    public interface PositionChangedListener {
        /**
         * 被显示的页面位置已经改变了
         * @param oldPos
         * @param newPos
         */
        void onPositionChanged(int oldPos, int newPos);
    }
}
