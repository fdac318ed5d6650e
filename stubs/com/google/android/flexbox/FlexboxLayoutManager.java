// Stands in for Flexbox's FlexboxLayoutManager (com.google.android:flexbox for the support library is not served): items in wrapping rows, scrolling vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollY;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /** Only rows are laid out. */
    public void setFlexDirection(int flexDirection) {
    }

    /** Rows always wrap. */
    public void setFlexWrap(int flexWrap) {
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int start = 0;
        while (start < state.getItemCount()) {
            // Measure one row, then place it.
            int rowWidth = 0, rowHeight = 0, end = start;
            View[] row = new View[state.getItemCount() - start];
            while (end < state.getItemCount()) {
                View view = recycler.getViewForPosition(end);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int w = getDecoratedMeasuredWidth(view);
                if (end > start && rowWidth + w > width) {
                    removeAndRecycleView(view, recycler);
                    break;
                }
                row[end - start] = view;
                rowWidth += w;
                rowHeight = Math.max(rowHeight, getDecoratedMeasuredHeight(view));
                end++;
            }
            int count = end - start;
            float gap = justifyContent == JustifyContent.SPACE_AROUND ? Math.max(0, width - rowWidth) / (float) count : 0;
            float x = getPaddingLeft() + gap / 2;
            for (int i = 0; i < count; i++) {
                View view = row[i];
                int w = getDecoratedMeasuredWidth(view);
                layoutDecorated(view, (int) x, y - scrollY, (int) x + w, y - scrollY + getDecoratedMeasuredHeight(view));
                x += w + gap;
            }
            y += rowHeight;
            start = end;
        }
        contentHeight = y + getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int consumed = Math.max(-scrollY, Math.min(dy, max - scrollY));
        scrollY += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
