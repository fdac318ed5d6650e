/*
 * Arranges a list of image cells in a wrapping flexbox row, in the style of a photo grid, sizing
 * each cell from the measured width, the spacing and the item count. setUrlList stores the models
 * and posts layoutImages, which rebuilds the cells, records which of them are GIFs and hands the
 * cells to an ImageListener for display and click handling. onLayout must have run first, because
 * computeItemSize reads the width it records. Separately, resumeGifs and pauseGifs drive a chain
 * that plays the GIF cells one at a time, once each, in list order and wrapping round, guarded by
 * a generation counter so an older chain stops when a newer one begins.
 */
package com.talvetra.molive.kuso.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.ImageItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnimatedGifDrawable;
import unnamed.AppLogger;
import unnamed.GifLoopListener;
import unnamed.ImageLoader;
import unnamed.ViewIds;

/**
 * 类似朋友圈的图片布局
 */
public class NineGridLayout extends FlexboxLayout {

    /**
     * 宫格中间距
     */
    private float spacing = 10F;
    protected Context context;

    /**
     * 格子性质
     */
    private int type = 2;

    /**
     * 图片陈列样式
     */
    private static final int TYPE_GRID = 1;
    /**
     * type selects between these two; any other value leaves both cell dimensions at 0 in
     * computeItemSize.
     */
    private static final int TYPE_FILL = 2;

    /**
     * imageItems list
     */
    private List<ImageItemModel> imageItems = new ArrayList<>();

    /**
     * 用于计算宽高
     */
    private int totalWidth;

    /**
     * 用于填充的参数
     */
    private int maxHeight, maxWidth;

    /**
     * Width then height of every cell, rebuilt by each computeItemSize call and passed to the
     * listener.
     */
    private int[] itemSize;

    /**
     * 接口回调
     */
    private ImageListener listener;

    /**
     * 动图播放
     */
    private List<ImageItemModel> gifItems = new ArrayList<>();
    /**
     * Kept index-aligned with gifItems: entry i is the cell showing gifItems entry i.
     */
    private List<ConstraintLayout> gifViews = new ArrayList<>();
    /**
     * Checked at the start of each step, so a pause lets the current GIF finish its loop and then
     * halts the chain.
     */
    private boolean paused = false;
    /**
     * Bumped by resumeGifs; callbacks compare the value they captured with this one and stop on a
     * mismatch.
     */
    private int gifGeneration = 0;


    /**
     * set interface listener
     *
     * @param listener
     */
    public void setNineGridLayoutListener(ImageListener listener) {
        this.listener = listener;
    }

    public NineGridLayout(Context context) {
        super(context);
        initView(context);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute 0 is the spacing and 1 the grid type, with defaults 10 and TYPE_FILL; they are
        // read before initView so the divider is built with the XML spacing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.Styleable.NineGridLayout);
        spacing = typedArray.getDimension(0, 10F);
        type = typedArray.getInt(1, 2);
        typedArray.recycle();
        initView(context);
    }


    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.Styleable.NineGridLayout);
        spacing = typedArray.getDimension(0, 10F);
        type = typedArray.getInt(1, 2);
        typedArray.recycle();
        initView(context);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        // Cells flow in rows and wrap, and a transparent divider of spacing by spacing pixels is
        // drawn only between cells, acting as the gap.
        setFlexWrap(FlexWrap.WRAP);
        setFlexDirection(FlexDirection.ROW);
        setShowDivider(SHOW_DIVIDER_MIDDLE);
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize((int) spacing, (int) spacing);
        setDividerDrawable(dividerDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Width comes from the final bounds; single-image heights are later clamped between three
        // quarters of it and all of it, so a width of 1000 allows heights from 750 to 1000.
        totalWidth = r - l;
        maxHeight = (int) (totalWidth * 3f / 4f);
        maxWidth = totalWidth;
    }

    /**
     * 设置各个图片之间的间距
     *
     * @param spacing
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        // Only the divider is replaced; existing cells keep their size until the next layoutImages
        // recomputes it with the new spacing.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize((int) spacing, (int) spacing);
        setDividerDrawable(dividerDrawable);
    }

    /**
     * 设置宫格样式
     *
     * @param type
     */
    public void setType(int type) {
        // Takes effect at the next layoutImages.
        this.type = type;
    }

    /**
     * 显示九宫格
     *
     * @param imageList
     */
    public void setUrlList(List<ImageItemModel> imageList) {
        // Null or empty hides the view and returns early, leaving the previous items and cells in
        // place.
        if (countItems(imageList) == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        imageItems.clear();
        imageItems.addAll(imageList);
        // Deferred to the view's message queue instead of running in this call; computeItemSize
        // needs totalWidth, which stays 0 until onLayout has run.
        post(new Runnable() {
            @Override
            public void run() {
                layoutImages();
            }
        });
    }

    /**
     * 九宫格布局
     */
    private void layoutImages() {
        // Each pass starts from scratch: old cells are removed and both GIF lists cleared, so the
        // lists describe only the new cells.
        removeAllViews();
        // The size must be known before any cell is added, since addItemView uses itemSize.
        computeItemSize();
        gifItems.clear();
        gifViews.clear();
        List<ConstraintLayout> images = new ArrayList<>();
        int imageCounts = countItems(imageItems);
        for (int i = 0; i < imageCounts; i++) {
            ImageItemModel imageModel = imageItems.get(i);
            // Null models get no cell, so later cells have a smaller child index than their list
            // position, while clicks still report the list position.
            if (imageModel != null) {
                final String imageUrl = imageModel.getUrl();
                final int type = imageModel.getType();
                final int position = i;

                ConstraintLayout itemView = createItemView(position, type);
                images.add(itemView);
                addItemView(itemView, imageUrl);
                // Model type 1 marks a GIF; only these cells join the playback chain, in list
                // order.
                if (type == 1) {
                    gifItems.add(imageModel);
                    gifViews.add(itemView);
                }
            }
        }
        if (listener != null) {
            // Cells are created without image content; the listener receives the cells, the full
            // model list (null entries included) and the cell size.
            listener.displayImage(images, imageItems, itemSize);
        }
    }

    private ConstraintLayout createItemView(final int position, int type) {
        ConstraintLayout itemView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_nine_grid_layout, null);
        TextView gifTv = itemView.findViewById(R.id.gifTv);
        // Type 0 hides the GIF label and 1 shows it; other values keep whatever the layout file
        // sets.
        if (type == 0) {
            gifTv.setVisibility(GONE);
        } else if (type == 1) {
            gifTv.setVisibility(VISIBLE);
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // position is the model's list index captured when the cell was made, while
                    // the child list is gathered fresh at click time.
                    listener.onClickImage(position, getChildViews(), itemSize);
                }
            }
        });
        return itemView;

    }

    private void addItemView(ConstraintLayout container, String imageUrl) {
        // Each cell gets exactly itemSize, and the flexbox wraps to a new row when the next cell
        // plus the gap no longer fits.
        addView(container, new ViewGroup.LayoutParams(itemSize[0], itemSize[1]));

    }

    /**
     * 根据格子大小，总宽度来计算图片宽度
     */
    private int[] computeItemSize() {
        int itemWidth = 0, itemHeight = 0;
        if (type == TYPE_GRID) {
            // Three columns with two gaps: width 1000 and spacing 10 give (1000 - 20) / 3 = 326
            // after truncation.
            itemWidth = (int) ((totalWidth - spacing * 2) / 3);
            itemHeight = itemWidth;
        } else if (type == TYPE_FILL) {

            if (countItems(imageItems) == 1) {
                // A single image spans the full width and its height keeps the image's aspect
                // ratio, so an 800 by 600 image at width 1000 gives 750.
                itemWidth = totalWidth;
                int iW = imageItems.get(0).getImageWidth();
                int iH = imageItems.get(0).getImageHeight();
                // A zero dimension would break the ratio, so a square is used instead.
                if (iW != 0 && iH != 0) {
                    itemHeight = (int) (totalWidth * (float) iH / iW);
                } else {
                    itemHeight = totalWidth;
                }
                // Clamps the height between maxHeight and maxWidth: a wide 1000 by 400 image rises
                // from 400 to 750, and a tall 500 by 2000 image drops from 4000 to 1000.
                if (itemHeight < maxHeight) {
                    itemHeight = maxHeight;
                } else if (itemHeight > maxWidth) {
                    itemHeight = maxWidth;
                }
            } else if (countItems(imageItems) == 2 || countItems(imageItems) == 4) {
                // Two or four images use two columns with one gap, so four form a 2 by 2 block:
                // (1000 - 10) / 2 = 495.
                itemWidth = (int) ((totalWidth - spacing) / 2);
                itemHeight = itemWidth;
            } else {
                // Three, or five and more, images fall back to the three-column size.
                itemWidth = (int) ((totalWidth - spacing * 2) / 3);
                itemHeight = itemWidth;
            }
        }
        itemSize = new int[]{itemWidth, itemHeight};
        AppLogger.warn("zhangsan", "mTotalWidth = " + totalWidth + " mSpacing = " + spacing + " listSize  = " + countItems(imageItems) + " width = " + itemWidth + " height = " + itemHeight);
        return itemSize;
    }

    /**
     * 计算格子数
     *
     * @param list
     * @return
     */
    private int countItems(List<ImageItemModel> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    public List<ImageItemModel> getUrlList() {
        // Returns the internal list itself, so changes made by the caller alter what the next
        // layout uses.
        return imageItems;
    }

    public List<ConstraintLayout> getChildViews() {
        List<ConstraintLayout> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Casts every child, which holds while cells from createItemView are the only children
            // added.
            list.add((ConstraintLayout) getChildAt(i));
        }
        return list;
    }

    public interface ImageListener {
        void displayImage(List<ConstraintLayout> list, List<ImageItemModel> mImages, int[] mSize);

        void onClickImage(int position, List<ConstraintLayout> list, int[] mSize);
    }


    public void resumeGifs() {
        // A new generation makes callbacks from any earlier chain stop, and index -1 makes the
        // chain begin at the first GIF.
        paused = false;
        gifGeneration++;
        startGifAnimation(-1);
    }

    public void pauseGifs() {
        paused = true;
    }

    private void startGifAnimation(final int index) {
        // No GIF cells, a pause, or a destroyed Activity ends the chain here.
        if (gifItems.size() == 0 || gifViews.size() == 0) {
            return;
        }
        if (paused) {
            return;
        }
        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()) {
            return;
        }
        int nextIndex = index + 1;
        // Wraps past the last GIF to the first, so with three GIFs the order is 0, 1, 2, 0 and so
        // on.
        if (nextIndex >= gifItems.size()) {
            nextIndex = 0;
        }
        final int index2 = nextIndex;
        final int generation = gifGeneration;
        ImageItemModel model = gifItems.get(index2);
        ConstraintLayout view = gifViews.get(index2);
        final ImageView imageView = view.findViewById(R.id.imageView);
        // The file arrives through a callback; the generation captured above guards both this
        // callback and the loop listener.
        ImageLoader.downloadFile(imageView.getContext(), model.getUrl(), new ImageLoader.FileCallback() {
            @Override
            public void onFileReady(File file) {
                if (file == null || generation != gifGeneration) {
                    return;
                }
                try {
                    Drawable ig = imageView.getDrawable();
                    // Reuses an AnimatedGifDrawable already on the cell, so later rounds restart
                    // that drawable rather than building a new one.
                    final AnimatedGifDrawable gif = ig instanceof AnimatedGifDrawable ? (AnimatedGifDrawable) ig : new AnimatedGifDrawable(file);
                    if (!(ig instanceof AnimatedGifDrawable)) {
                        imageView.setImageDrawable(gif);
                    }
                    // One loop per turn, so the listener fires once and hands over to the next
                    // GIF.
                    gif.setLoopCount(1);
                    gif.addLoopListener((new GifLoopListener() {
                        @Override
                        public void onLoopFinished(int loopNumber) {
                            // Removed first so a reused drawable does not carry this listener into
                            // later rounds and start the next GIF twice.
                            gif.removeLoopListener(this);
                            if (generation == gifGeneration) {
                                startGifAnimation(index2);
                            }
                        }
                    }));
                    gif.start();

                } catch (Exception e) {
                    // An exception ends this chain; it starts again only when resumeGifs is
                    // called.
                    e.printStackTrace();
                }
            }
        });

    }

}
