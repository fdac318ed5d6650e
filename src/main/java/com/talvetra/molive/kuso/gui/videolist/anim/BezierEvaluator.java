/*
 * Interpolates a point on a cubic Bezier curve for a PointF animation. The animator supplies the
 * start and end values, and the two control points are fixed when the evaluator is built.
 */
package com.talvetra.molive.kuso.gui.videolist.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Description: 起点、控制点、终点 绘制贝塞尔曲线
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        float time = 1 - t;
        PointF point = new PointF();//结果

        // Each coordinate is the Bernstein form, whose weights sum to 1, so t = 0 gives the start
        // and t = 1 the end. At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
        point.x = time * time * time * (startValue.x)
                + 3 * time * time * t * (pointF1.x)
                + 3 * time * t * t * (pointF2.x)
                + t * t * t * (endValue.x);

        point.y = time * time * time * (startValue.y)
                + 3 * time * time * t * (pointF1.y)
                + 3 * time * t * t * (pointF2.y)
                + t * t * t * (endValue.y);

        return point;
    }

}
