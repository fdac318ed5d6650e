package com.talvetra.molive.kuso.common.gridviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.GridPagerAdapter;

/**
 * A pager whose pages are grids of the items of a GridPagerAdapter.
 */
public class GridViewPager extends ViewPager {

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGVPAdapter(final GridPagerAdapter<?> gridAdapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return gridAdapter.getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RecyclerView page = new RecyclerView(container.getContext());
                page.setLayoutManager(new GridLayoutManager(container.getContext(), GridPagerAdapter.COLUMNS));
                if (gridAdapter.getItemDecoration() != null) {
                    page.addItemDecoration(gridAdapter.getItemDecoration());
                }
                page.setAdapter(gridAdapter.pageAdapter(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
