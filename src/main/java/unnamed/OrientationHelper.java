/*
 * Gives a RecyclerView.LayoutManager's start padding and a child's start edge along one axis, so
 * calling code can be written once for vertical and horizontal lists. Each factory returns an
 * anonymous subclass bound to the given layout manager.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class OrientationHelper {

    public static OrientationHelper createVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingTop();
            }


            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                // Subtracts the margin so the start includes it; a decorated top of 50 with a
                // topMargin of 8 gives 42.
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

        };
    }

    public static OrientationHelper createHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {

        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingLeft();
            }


            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                // Horizontal counterpart: the decorated left minus leftMargin.
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

        };
    }


    final public RecyclerView.LayoutManager layoutManager;

    public abstract int getStartPadding();

    public abstract int getDecoratedStart(View view);


    /**
     * Private, so instances come only from the two factories.
     */
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private int cachedStart = Integer.MIN_VALUE;

    final Rect tmpRect = new Rect();

}
