package com.talvetra.molive.kuso.common.listvisibility;

import android.view.View;

import unnamed.ListItemProvider;

/**
 * Works out the scroll direction from the first visible item and its top edge, and reports each
 * change of direction. DOWN means the list moves on to later items.
 */
public class ScrollDirectionDetector {

    public enum ScrollDirection {
        UP, DOWN
    }

    public interface OnScrollDirectionListener {
        void onScrollDirectionChanged(ScrollDirection scrollDirection);
    }

    private final OnScrollDirectionListener listener;
    private int oldFirstPosition = -1;
    private int oldTop;
    private ScrollDirection direction;

    public ScrollDirectionDetector(OnScrollDirectionListener listener) {
        this.listener = listener;
    }

    public void updateScrollDirection(ListItemProvider provider) {
        if (provider.getChildCount() == 0) {
            return;
        }
        View first = provider.getChildAt(0);
        int firstPosition = provider.getFirstVisiblePosition();
        int top = first == null ? 0 : first.getTop();
        if (oldFirstPosition != -1 && (firstPosition != oldFirstPosition || top != oldTop)) {
            boolean down = firstPosition > oldFirstPosition || (firstPosition == oldFirstPosition && top < oldTop);
            ScrollDirection now = down ? ScrollDirection.DOWN : ScrollDirection.UP;
            if (now != direction) {
                direction = now;
                listener.onScrollDirectionChanged(now);
            }
        }
        oldFirstPosition = firstPosition;
        oldTop = top;
    }
}
