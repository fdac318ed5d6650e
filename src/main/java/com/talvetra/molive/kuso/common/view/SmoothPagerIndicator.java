/*
 * Draws one rounded dot per ViewPager page in a horizontally centred row, with the current page's
 * dot stretched to selectedWidth. While the user drags, the stretched pill shrinks on one side and
 * the neighbouring dot grows by the same amount, so the row's total width never changes.
 * setViewPager stores the pager and page count and registers a page-change listener. That listener
 * writes currentPosition, scrollDirection and lastPositionOffset, and onDraw reads these fields to
 * choose each dot's edges and colour. offsetX is computed both when the pager is bound and on
 * every size change.
 */
package com.talvetra.molive.kuso.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorUtil;
import unnamed.ViewIds;

public class SmoothPagerIndicator extends View {

    /**
     * Stays null until setViewPager is called, and onDraw draws nothing while it is null.
     */
    private ViewPager viewPager;

    private Paint paint;

    /**
     * Holds the last state from onPageScrollStateChanged; the scroll direction is only updated
     * while this equals SCROLL_STATE_DRAGGING.
     */
    private int scrollState;
    /**
     * Is 1 while the drag offset rises, -1 while it falls, and 0 once scrolling goes idle; onDraw
     * uses it to pick which pair of dots morphs.
     */
    private int scrollDirection = 0;

    private int pageCount;
    private int inactiveColor;
    private int activeColor;

    /**
     * 没有激活时的点居中间的尺寸
     */
    private float dotSize;
    /**
     * 指示器激活时的宽度
     */
    private float selectedWidth;
    /**
     * 每个点间的间距
     */
    private float spacing;
    private float cornerRadius;
    /**
     * Keeps the offset from the previous onPageScrolled call, both to compare against the next one
     * and as the 0..1 animation fraction in onDraw.
     */
    private float lastPositionOffset = 0.0f;
    /**
     * Is the index of the dot drawn as the pill: the left page of the pair during a rising drag,
     * and the right page during a falling one.
     */
    private int currentPosition = 0;

    /**
     * 使指示器水平居中的偏移
     */
    private float offsetX;
    /**
     * Is half of dotSize and is set only in onSizeChanged, so every shape is dotSize tall around
     * the view's vertical centre.
     */
    private float halfHeight;

    public SmoothPagerIndicator(Context context) {
        super(context);
        readAttributes(context, null);
        initPaint();
    }

    public SmoothPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    public SmoothPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    /**
     * 读取属性
     *
     * @param context  实例
     * @param attrs    attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor, so all defaults apply; getDimension
        // returns these defaults unchanged, so they are raw pixels.
        TypedArray transformerType = context.obtainStyledAttributes(attrs, ViewIds.Styleable.SmoothPagerIndicator);
        inactiveColor = transformerType.getColor(0, 0x3FFFFFFF);
        activeColor = transformerType.getColor(3, 0xFFFFFFFF);
        dotSize = transformerType.getDimension(5, 20);
        selectedWidth = transformerType.getDimension(4, 40);
        spacing = transformerType.getDimension(2, 20);
        cornerRadius = transformerType.getDimension(1, 9999);
        transformerType.recycle();
    }

    /**
     * 绑定ViewPager
     *
     * @param viewPager
     */
    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        // With zero or one page the view is hidden and the method returns before the listener is
        // added, so pageCount keeps its previous value.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
            setVisibility(GONE);
            return;
        }

        pageCount = viewPager.getAdapter().getCount();
        // Worked example: width 300, 4 pages, spacing 20, dotSize 20, selectedWidth 40 gives (300
        // - 3*40 - 40) / 2 = 70, which centres a 160-pixel row.
        offsetX = (getWidth() - (pageCount - 1) * (spacing + dotSize) - selectedWidth) / 2.0f;
        currentPosition = viewPager.getCurrentItem();

        setVisibility(VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A direction needs two nonzero offsets in a row while dragging; after release the
                // settle phase keeps the last direction, so the morph continues the same way.
                if (lastPositionOffset != 0 && positionOffset != 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (positionOffset - lastPositionOffset > 0) {
                        scrollDirection = 1;
                    } else if (positionOffset - lastPositionOffset < 0) {
                        scrollDirection = -1;
                    }
                }
                // A rising offset means moving toward position + 1, so the pill starts at
                // position; a falling offset moves back toward position, so the pill starts at
                // position + 1.
                if (scrollDirection == 1) {
                    currentPosition = position;
                } else if (scrollDirection == -1) {
                    currentPosition = position + 1;
                }

                invalidate();

                // This is saved after invalidate is requested; the redraw runs later, so onDraw
                // sees this offset.
                lastPositionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // On idle the pager's settled item becomes the pill and the direction resets, so
                // onDraw returns to the static layout.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    currentPosition = viewPager.getCurrentItem();
                    scrollDirection = 0;
                }
                invalidate();

            }
        });

        postInvalidate();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width is only known after layout; recomputing here also fixes an offsetX that
        // setViewPager computed while getWidth() was still 0.
        offsetX = (w - (pageCount - 1) * (spacing + dotSize) - selectedWidth) / 2.0f;
        halfHeight = dotSize * 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null) {
            return;
        }

        int mHeight = canvas.getHeight();

        // Moves the origin to the left of the row and the vertical centre, so every rect's x is
        // relative to the row and its y is ±halfHeight.
        canvas.translate(offsetX, mHeight / 2.0f);
        for (int i = 0; i < pageCount; i++) {
            RectF rectF = new RectF(0, -halfHeight, 0, halfHeight);
            // 只处理选中位置前、中、后的效果
            // 其他区域使用默认绘制效果
            if (i == currentPosition) {
                // Trace with dotSize 20, spacing 20, selectedWidth 40, offset 0.5 and i = 1: left
                // is 40 and right is 40 + 20 + 20*0.5 = 70, so the pill has shrunk to 30.
                if (scrollDirection == 1) {
                    int blendColor = ColorUtil.blendColor(activeColor, inactiveColor, lastPositionOffset);
                    rectF.left = (dotSize + spacing) * i;
                    rectF.right = (dotSize + spacing) * i + dotSize + (selectedWidth - dotSize) * (1 - lastPositionOffset);
                    paint.setColor(blendColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                } else if (scrollDirection == -1) {
                    int blendColor = ColorUtil.blendColor(activeColor, inactiveColor, 1 - lastPositionOffset);
                    rectF.left = (dotSize + spacing) * i + (selectedWidth - dotSize) * (1 - lastPositionOffset);
                    rectF.right = (dotSize + spacing) * i + selectedWidth;
                    paint.setColor(blendColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                } else if (scrollDirection == 0) {
                    rectF.left = (dotSize + spacing) * i;
                    rectF.right = (dotSize + spacing) * i + selectedWidth;
                    paint.setColor(activeColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                }
            } else if (i == currentPosition + 1) {
                if (scrollDirection == 1) {
                    int blendColor = ColorUtil.blendColor(inactiveColor, activeColor, lastPositionOffset);
                    rectF.left = (dotSize + spacing) * (i - 1) + dotSize + (selectedWidth - dotSize) * (1 - lastPositionOffset) + spacing;
                    rectF.right = (dotSize + spacing) * (i - 1) + selectedWidth + dotSize + spacing;
                    paint.setColor(blendColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                } else {
                    rectF.left = (dotSize + spacing) * (i - 1) + selectedWidth + spacing;
                    rectF.right = (dotSize + spacing) * (i - 1) + selectedWidth + dotSize + spacing;
                    paint.setColor(inactiveColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                }
            } else if (i == currentPosition - 1) {
                if (scrollDirection == -1) {
                    int blendColor = ColorUtil.blendColor(inactiveColor, activeColor, 1 - lastPositionOffset);
                    rectF.left = (dotSize + spacing) * i;
                    rectF.right = (dotSize + spacing) * i + dotSize + (selectedWidth - dotSize) * (1 - lastPositionOffset);
                    paint.setColor(blendColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                } else {
                    rectF.left = (dotSize + spacing) * i;
                    rectF.right = (dotSize + spacing) * i + dotSize;
                    paint.setColor(inactiveColor);
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                }
            } else if (i < currentPosition - 1) {
                rectF.left = (dotSize + spacing) * i;
                rectF.right = (dotSize + spacing) * i + dotSize;
                paint.setColor(inactiveColor);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            } else if (i > currentPosition + 1) {
                rectF.left = (dotSize + spacing) * (i - 1) + selectedWidth + spacing;
                rectF.right = (dotSize + spacing) * (i - 1) + selectedWidth + dotSize + spacing;
                paint.setColor(inactiveColor);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }
            super.onDraw(canvas);
        }
    }
}
