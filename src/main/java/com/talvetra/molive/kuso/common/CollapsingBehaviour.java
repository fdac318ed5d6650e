/*
 * CoordinatorLayout behavior that reports AppBarLayout movement to a listener. layoutDependsOn
 * ties the child to any AppBarLayout sibling, so CoordinatorLayout calls onDependentViewChanged
 * whenever that bar moves. Each such call forwards the bar's current top and its total scroll
 * range to the registered listener, if one is set.
 */
package com.talvetra.molive.kuso.common;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ViewOffsetBehavior;

public class CollapsingBehaviour extends ViewOffsetBehavior<View> {
    private DependentViewListener dependentViewListener;

    public void setOnDependentViewChangedListener(DependentViewListener dependentViewListener) {
        this.dependentViewListener = dependentViewListener;
    }

    public CollapsingBehaviour() {
    }

    /**
     * This constructor is the one CoordinatorLayout uses when the behavior is named in a layout
     * XML attribute.
     */
    public CollapsingBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;
            // Example: a bar with scroll range 300 scrolled halfway has top -150, so the listener
            // gets (-150, 300) and -top/range gives 0.5 collapsed.
            float totalScrollRange = appBarLayout.getTotalScrollRange();
            if (dependentViewListener != null) {
                dependentViewListener.onDependentViewChanged(dependency.getTop(), totalScrollRange);
            }
        }
        // Returning true tells CoordinatorLayout the child's position changed, even though nothing
        // here moves it.
        return true;
    }

    public interface DependentViewListener {
        /**
         * currOffset is the bar's top: 0 when fully expanded, falling to -totalScrollRange when
         * fully collapsed.
         */
        void onDependentViewChanged(float currOffset, float totalScrollRange);
    }
}
