/*
 * Builds a fixed Path once, at construction, inside a 50dp square and exposes it together with its
 * end points. Four anchor points come first. The midpoints of consecutive anchors follow, then the
 * midpoints of those midpoints. From these, two control points are made for each inner anchor so
 * that the curve passes through it smoothly. The path is a quadratic segment to the second anchor,
 * then a cubic segment to the third.
 */
package com.talvetra.molive.kuso.gui.videolist.anim;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;

/**
 * Description:路径
 */
public class VideoOriginalAnimatorViewPath {
    private static final String TAG = "com.example.bezier.BezierView";
    /**
     * init sets both width and height to 50dp, so every coordinate lies within a square of that
     * size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private Paint mPaint;
    private Path mPath;

    /**
     * Anchor points, in the order initPointFs adds them; the getters read the first and last
     * entries.
     */
    private List<PointF> mPointFsOne = new ArrayList<>();
    /**
     * Midpoint of each pair of consecutive anchors: n anchors give n-1 entries.
     */
    private List<PointF> mMidPointFsOne = new ArrayList<>();
    /**
     * Midpoint of each pair of consecutive midpoints: n-1 midpoints give n-2 entries.
     */
    private List<PointF> mMidMidPointFsOne = new ArrayList<>();
    /**
     * Control points, stored as one pair per inner anchor in anchor order; four anchors give four
     * entries.
     */
    private List<PointF> mControlPointFsOne = new ArrayList<>();

    public VideoOriginalAnimatorViewPath() {
        init();
    }

    /**
     * 获取路径
     */
    public Path getAnimatorPath() {
        return mPath;
    }

    /**
     * The list is filled by the constructor, so index 0 is always present once construction
     * finishes.
     */
    public PointF getPointFA() {
        return mPointFsOne.get(0);
    }

    public PointF getPointFB() {
        return mPointFsOne.get(mPointFsOne.size() - 1);
    }

    public PointF getMidPointFA() {
        return mMidPointFsOne.get(0);
    }

    public PointF getMidPointFB() {
        return mMidPointFsOne.get(mMidPointFsOne.size() - 1);
    }

    private void init() {
        mScreenWidth = DensityUtil.dp2px(50.0F);
        mScreenHeight = DensityUtil.dp2px(50.0F);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(1);
        mPath = new Path();

        // The order of these steps matters, because each one reads the lists filled by the step
        // before. If dp2px returns 100, the height passed in is 75.
        initPointFs(mScreenHeight * 3 / 4);
        initMidPointFs(mPointFsOne, mMidPointFsOne);
        initMidMidPointFs(mMidPointFsOne, mMidMidPointFsOne);
        initControlPointFs(mPointFsOne, mMidPointFsOne, mMidMidPointFsOne, mControlPointFsOne);
        drawBezier(mPointFsOne, mControlPointFsOne);
    }

    private void initPointFs(int height) {
        // With width 100 and height 75, integer division gives the anchors (100,75), (20,56),
        // (14,0) and (50,0).
        PointF pointF = new PointF(mScreenWidth, height);
        mPointFsOne.add(pointF);

        pointF = new PointF(mScreenWidth / 5, height * 3 / 4);
        mPointFsOne.add(pointF);

        pointF = new PointF(mScreenWidth / 7, 0);
        mPointFsOne.add(pointF);

        pointF = new PointF(mScreenWidth / 2, 0);
        mPointFsOne.add(pointF);

    }

    private void initMidPointFs(List<PointF> pointFsOne, List<PointF> midPointFsOne) {
        for (int i = 0; i < pointFsOne.size(); i++) {
            // Stops one short of the end, since each midpoint pairs index i with index i+1.
            if (i == pointFsOne.size() - 1) {
                break;
            }
            PointF midPointF = new PointF();
            // For the example anchors this gives (60,65.5), (17,28) and (32,0).
            midPointF.x = (pointFsOne.get(i).x + pointFsOne.get(i + 1).x) / 2;
            midPointF.y = (pointFsOne.get(i).y + pointFsOne.get(i + 1).y) / 2;
            midPointFsOne.add(midPointF);
        }
    }

    private void initMidMidPointFs(List<PointF> midPointFsOne, List<PointF> midMidPointFsOne) {
        for (int i = 0; i < midPointFsOne.size(); i++) {
            if (i == midPointFsOne.size() - 1) {
                break;
            }
            PointF pointF = new PointF();
            // For the example midpoints this gives (38.5,46.75) and (24.5,14).
            pointF.x = (midPointFsOne.get(i).x + midPointFsOne.get(i + 1).x) / 2;
            pointF.y = (midPointFsOne.get(i).y + midPointFsOne.get(i + 1).y) / 2;
            midMidPointFsOne.add(pointF);
        }
    }

    private void initControlPointFs(List<PointF> pointFsOne, List<PointF> midPointFsOne, List<PointF> midMidPointFsOne, List<PointF> controlPointFsOne) {
        for (int i = 0; i < pointFsOne.size(); i++) {

            // The first and last anchors get no control points, because the curve simply starts
            // and ends on them.
            if (i == 0 || i == pointFsOne.size() - 1) {
                continue;
            }

            PointF pointF1 = new PointF();
            PointF pointF2 = new PointF();

            // Both points shift a pair of midpoints by the offset from their mid-midpoint to
            // anchor i, so the pair straddles the anchor on one line. Example: (20,56) minus
            // (38.5,46.75) is (-18.5,9.25), which moved onto (60,65.5) gives (41.5,74.75).
            pointF1.x = (pointFsOne.get(i).x - midMidPointFsOne.get(i - 1).x) + midPointFsOne.get(i - 1).x;
            pointF1.y = (pointFsOne.get(i).y - midMidPointFsOne.get(i - 1).y) + midPointFsOne.get(i - 1).y;
            pointF2.x = (pointFsOne.get(i).x - midMidPointFsOne.get(i - 1).x) + midPointFsOne.get(i).x;
            pointF2.y = (pointFsOne.get(i).y - midMidPointFsOne.get(i - 1).y) + midPointFsOne.get(i).y;

            controlPointFsOne.add(pointF1);
            controlPointFsOne.add(pointF2);
        }
    }

    private void drawBezier(List<PointF> pointFs, List<PointF> controlPointFs) {
        // These paint settings replace the width of 1 set in init; they do not change the geometry
        // of the Path.
        mPaint.setStrokeWidth(20);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath.reset();
        // quadTo uses control 0 and ends at anchor 1. cubicTo uses controls 1 and 2 and ends at
        // anchor 2, so neither control 3 nor the fourth anchor is part of the path.
        mPath.moveTo(pointFs.get(0).x, pointFs.get(0).y);
        //绘制二阶贝塞尔曲线
        mPath.quadTo(controlPointFs.get(0).x, controlPointFs.get(0).y, pointFs.get(1).x, pointFs.get(1).y);
        //绘制三阶贝塞尔曲线
        mPath.cubicTo(controlPointFs.get(1).x, controlPointFs.get(1).y, controlPointFs.get(2).x, controlPointFs.get(2).y, pointFs.get(2).x, pointFs.get(2).y);
    }
}
