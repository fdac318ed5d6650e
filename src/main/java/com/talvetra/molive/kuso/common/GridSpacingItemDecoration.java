/*
 * Item decoration that spaces grid items evenly. Each item's column is its adapter position mod
 * spanCount. The horizontal gap is split between the two neighbors so that every column ends up
 * the same width. With includeEdge, the outer left and right edges and the top of the first row
 * also get full spacing, and every item gets bottom spacing; without it, only the gaps between
 * items are spaced. Each item is assumed to fill a single span.
 */
package com.talvetra.molive.kuso.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example spanCount 3, spacing 30: column 0 gets left 30, right 10; column 1 gets 20
            // and 20; column 2 gets 10 and 30, so each inner gap is 10+20 or 20+10 = 30. Integer
            // division truncates when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row (positions 0 to spanCount-1) gets a top margin; later rows are
            // spaced by the bottom margin of the row above.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example spanCount 3, spacing 30: column 0 gets left 0, right 20; column 1 gets 10
            // and 10; column 2 gets 20 and 0, so the outer edges stay flush and each inner gap is
            // 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Every row except the first gets top spacing, which separates it from the row above.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
