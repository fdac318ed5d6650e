/*
 * Wraps whatever adapter is set in a decorating adapter that adds header rows before the items,
 * footer rows after them, and an optional empty-view row in place of the items when the inner
 * adapter has none. Positions are shifted by the header count both ways: inner change notices move
 * up by it, and binds move down by it before reaching the inner adapter. Special rows get reserved
 * negative view types, which the nested grid layout manager reads to make them fill a whole row. A
 * touch listener can also take touch events before the list sees them.
 */
package com.talvetra.molive.kuso.gui.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.molive.kuso.gui.base.empty.CommonEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView
 */

public class MoliveRecyclerView extends RecyclerView {
    /**
     * Created in the three-argument constructor, which the other constructors chain to, so it is
     * set before any adapter, header or footer call.
     */
    DecorateAdapter mDecorateAdapter;

    /**
     * Reserved view-type bases: header i uses -10000 + i, footer i uses -20000 + i, and the empty
     * row is exactly -30000.
     */
    public static int ITEM_VIEW_TYPE_EMPTY_VIEW = -30000;
    public static int ITEM_VIEW_TYPE_FOOTER_VIEW = -20000;
    public static int ITEM_VIEW_TYPE_HEADER_VIEW = -10000;
    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;

    /**
     * When false, the empty view still takes its row slot but is set GONE.
     */
    boolean mAutoShowEmptyView;

    public MoliveRecyclerView(Context context) {
        this(context, null);
    }

    public MoliveRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoliveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDecorateAdapter = new DecorateAdapter();
    }


    /**
     * Puts the given adapter inside the decorator and installs the decorator as the real adapter,
     * so every bind goes through the decorator.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        mDecorateAdapter.setAdapter(adapter);
        super.setAdapter(mDecorateAdapter);
    }


    /**
     * Returns the inner adapter, not the decorator, so callers get back what they passed to
     * setAdapter, or null if none was set.
     */
    @Override
    public Adapter getAdapter() {
        return (Adapter) mDecorateAdapter.getAdapter();
    }


    /**
     * With h headers, n inner items and f footers there are h + n + f rows, or h + 1 + f when n is
     * 0 and an empty view is set.
     */
    public class DecorateAdapter extends RecyclerView.Adapter<ViewHolder> {
        Adapter mAdapter;
        private ArrayList<View> mHeaderViews = new ArrayList<>();
        private ArrayList<View> mFootViews = new ArrayList<>();
        private View mEmptyView;

        /**
         * Relays inner-adapter notices with the header count added to positions; with 2 headers,
         * an insert at inner position 0 is announced at 2. Item counts pass through unchanged.
         */
        RecyclerView.AdapterDataObserver mAdapterDataObserver = new AdapterDataObserver() {

            public void onChanged() {
                DecorateAdapter.this.notifyDataSetChanged();
            }

            public void onItemRangeChanged(int positionStart, int itemCount) {
                DecorateAdapter.this.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                DecorateAdapter.this.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
            }

            public void onItemRangeInserted(int positionStart, int itemCount) {
                DecorateAdapter.this.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            public void onItemRangeRemoved(int positionStart, int itemCount) {
                DecorateAdapter.this.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

        };

        /**
         * A special type's offset from its base is the index into the header or footer list, so
         * -9999 gives header 1. Each special holder wraps the stored View itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHeaderViewType(viewType)) {
                return new SpecialViewHolder(mHeaderViews.get(viewType - ITEM_VIEW_TYPE_HEADER_VIEW));
            }
            if (isFooterViewType(viewType)) {
                return new SpecialViewHolder(mFootViews.get(viewType - ITEM_VIEW_TYPE_FOOTER_VIEW));
            }
            if (isEmptyViewType(viewType)) {
                return new SpecialViewHolder(mEmptyView);
            }
            // Reached only for types that getItemViewType took from the inner adapter, which it
            // does only when mAdapter is non-null.
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Special rows are fixed views and need no binding; item rows are bound at the
            // position minus the header count.
            int viewType = getItemViewType(position);
            if (isHeaderViewType(viewType)) {
            } else if (isFooterViewType(viewType)) {
            } else if (isEmptyViewType(viewType)) {
            } else {
                if (mAdapter != null) {
                    mAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
                }
            }
        }

        /**
         * Same routing as the two-argument bind, with payloads passed through to the inner
         * adapter.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {

            int viewType = getItemViewType(position);
            if (isHeaderViewType(viewType)) {

            } else if (isFooterViewType(viewType)) {

            } else if (isEmptyViewType(viewType)) {

            } else {
                if (mAdapter != null) {
                    mAdapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
                }
            }

        }

        @Override
        public int getItemCount() {
            // The empty slot counts only when the inner adapter has no items and an empty view is
            // set.
            int count = mAdapter == null ? 0 : mAdapter.getItemCount();
            int emptyCount = mEmptyView == null ? 0 : 1;
            if (count == 0) {
                count = emptyCount;
            }
            return count + mHeaderViews.size() + mFootViews.size();
        }

        /**
         * The argument is a view type. Returns true for -10000 through -10000 + header count - 1;
         * an inner view type that falls in this range, in the footer range, or equals -30000 is
         * handled as a special row.
         */
        public boolean isHeaderViewType(int position) {
            return position >= ITEM_VIEW_TYPE_HEADER_VIEW && position - ITEM_VIEW_TYPE_HEADER_VIEW < mHeaderViews.size();
        }

        /**
         * True for view types -20000 through -20000 + footer count - 1.
         */
        public boolean isFooterViewType(int position) {
            return position >= ITEM_VIEW_TYPE_FOOTER_VIEW && position - ITEM_VIEW_TYPE_FOOTER_VIEW < mFootViews.size();
        }

        public boolean isEmptyViewType(int position) {
            return position == ITEM_VIEW_TYPE_EMPTY_VIEW;
        }

        /**
         * Checks headers first, then footers counted back from the end, then the empty slot. With
         * 2 headers, 5 items and 1 footer there are 8 rows: position 7 gives 8 - 7 = 1 ≤ 1, so it
         * is footer type -20000 + (1 - 1) = -20000, index 0; position 2 maps to inner position 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < mHeaderViews.size()) {
                return ITEM_VIEW_TYPE_HEADER_VIEW + position;
            } else if (getItemCount() - position <= mFootViews.size()) {
                return ITEM_VIEW_TYPE_FOOTER_VIEW + (mFootViews.size() - (getItemCount() - position));
            } else if (mAdapter == null || mAdapter.getItemCount() == 0) {
                return ITEM_VIEW_TYPE_EMPTY_VIEW;
            } else {
                return mAdapter.getItemViewType(position - mHeaderViews.size());
            }
        }

        /**
         * Moves the observer from the old inner adapter to the new one, so only the current
         * adapter's notices are relayed; null clears the inner adapter.
         */
        public void setAdapter(Adapter adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
            }
        }

        public Adapter getAdapter() {
            return mAdapter;
        }

        /**
         * Only stores the view; its visibility is set by the outer setEmptyView,
         * setAutoShowEmptyView or createCommonEmptyView.
         */
        public void setEmptyView(View emptyView) {
            this.mEmptyView = emptyView;
        }

        /**
         * Gives the view full-width, wrap-height RecyclerView params if it has none; the view must
         * be non-null. The outer addHeaderView does the refresh.
         */
        public void addHeaderView(View view) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mHeaderViews.add(view);
        }

        /**
         * Same default params as headers; the outer addFooterView does the refresh.
         */
        public void addFooterView(View view) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mFootViews.add(view);

        }

    }

    /**
     * Visibility follows mAutoShowEmptyView at the time of the call; null removes the empty slot
     * from the count.
     */
    public void setEmptyView(View view) {
        mDecorateAdapter.setEmptyView(view);
        if (view != null) {
            view.setVisibility(mAutoShowEmptyView ? VISIBLE : GONE);
        }
    }

    /**
     * Applies the flag to the current empty view now, and setEmptyView applies it to any view set
     * later.
     */
    public void setAutoShowEmptyView(boolean autoShowEmptyView) {
        mAutoShowEmptyView = autoShowEmptyView;
        if (mDecorateAdapter.mEmptyView != null) {
            mDecorateAdapter.mEmptyView.setVisibility(mAutoShowEmptyView ? VISIBLE : GONE);
        }
    }

    /**
     * A full refresh, because every item position shifts by one when a header is added.
     */
    public void addHeaderView(View view) {
        mDecorateAdapter.addHeaderView(view);
        mDecorateAdapter.notifyDataSetChanged();
    }

    /**
     * Footer types are counted back from the end, so adding one changes the types of the last
     * rows; hence the full refresh.
     */
    public void addFooterView(View view) {
        mDecorateAdapter.addFooterView(view);
        mDecorateAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the decorator's own list, not a copy; changing it directly skips the refresh that
     * the add and remove methods do.
     */
    public ArrayList<View> getHeaderViews() {
        return mDecorateAdapter.mHeaderViews;
    }

    public ArrayList<View> getFooterViews() {
        return mDecorateAdapter.mFootViews;
    }

    public View getEmptyView() {
        return mDecorateAdapter.mEmptyView;
    }

    /**
     * A view not in the list leaves it unchanged but still triggers a full refresh.
     */
    public void removeHeaderView(View view) {
        mDecorateAdapter.mHeaderViews.remove(view);
        mDecorateAdapter.notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        mDecorateAdapter.mFootViews.remove(view);
        mDecorateAdapter.notifyDataSetChanged();
    }

    public interface OnDispatchTouchEventListener {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    public void setDispatchTouchEvent(OnDispatchTouchEventListener listener) {
        mOnDispatchTouchEventListener = listener;
    }

    /**
     * If the listener returns true, the event counts as handled and the RecyclerView never
     * receives it; false, or no listener, passes it on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchEventListener != null) {
            if (mOnDispatchTouchEventListener.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holder for header, footer and empty rows; it only wraps the given view.
     */
    public class SpecialViewHolder extends ViewHolder {

        public SpecialViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Gives header, footer and empty rows the full span count, and leaves other rows to a
     * caller-supplied lookup, or to span 1.
     */
    public static class MoliveGridLayoutManager extends GridLayoutManager {

        /**
         * The caller's lookup, kept here so the decorating lookup stays installed in the parent
         * class.
         */
        SpanSizeLookup mSpanSizeLookup;
        /**
         * Set only while attached to a MoliveRecyclerView; while null, every row falls through to
         * mSpanSizeLookup or 1.
         */
        MoliveRecyclerView mRecyclerView;

        /**
         * Positions here are decorated positions, and the caller's lookup receives them unshifted.
         * With span count 3 and one header, position 0 gets a span of 3, while position 1 goes to
         * mSpanSizeLookup as 1.
         */
        SpanSizeLookup mDecorateSpanSizeLookup = new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mRecyclerView != null) {
                    int viewType = mRecyclerView.mDecorateAdapter.getItemViewType(position);
                    // header/footer/empty view 占满整行
                    if (viewType == ITEM_VIEW_TYPE_EMPTY_VIEW
                            || mRecyclerView.mDecorateAdapter.isHeaderViewType(viewType)
                            || mRecyclerView.mDecorateAdapter.isFooterViewType(viewType)) {
                        return getSpanCount();
                    }
                }
                if (mSpanSizeLookup != null) {
                    return mSpanSizeLookup.getSpanSize(position);
                }
                return 1;
            }
        };

        public MoliveGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            init();
        }

        public MoliveGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
            init();
        }

        public MoliveGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        /**
         * Field initializers run after super(...) returns, so mDecorateSpanSizeLookup is already
         * built when the constructors call this.
         */
        protected void init() {
            super.setSpanSizeLookup(mDecorateSpanSizeLookup);
        }

        /**
         * Stores the caller's lookup and reinstalls the decorating one, so header and footer rows
         * keep the full span.
         */
        @Override
        public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
            mSpanSizeLookup = spanSizeLookup;
            super.setSpanSizeLookup(mDecorateSpanSizeLookup);
        }

        /**
         * Only a MoliveRecyclerView is kept, since the span lookup reads its decorator's view
         * types.
         */
        @Override
        public void onAttachedToWindow(RecyclerView view) {
            super.onAttachedToWindow(view);
            if (view != null && view instanceof MoliveRecyclerView) {
                mRecyclerView = (MoliveRecyclerView) view;
            }
        }

        /**
         * Cleared on detach, so later span lookups ignore special rows until the next attach.
         */
        @Override
        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
            super.onDetachedFromWindow(view, recycler);
            mRecyclerView = null;
        }


    }

    /**
     * Builds a hidden CommonEmptyView and registers it straight on the decorator, past the
     * auto-show setting, so it stays GONE until setAutoShowEmptyView(true) or the caller shows it.
     */
    public CommonEmptyView createCommonEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getContext());
        // measure(0, 0) passes two zero-size UNSPECIFIED specs, which gives this list a measured
        // size when it has none yet.
        if (getMeasuredHeight() == 0) {
            measure(0, 0);
        }
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(GONE);
        mDecorateAdapter.setEmptyView(emptyView);
        return emptyView;
	}
}
