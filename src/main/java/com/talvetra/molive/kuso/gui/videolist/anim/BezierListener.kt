/*
 * Animator update listener that moves a view to each PointF value the ValueAnimator produces and
 * fades the view as the animation progresses.
 */
package com.talvetra.molive.kuso.gui.videolist.anim

import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.View
import java.lang.ref.WeakReference

class BezierListener// ------ 继承 ------
(view: View) : ValueAnimator.AnimatorUpdateListener {

    // Held weakly so a running animation does not keep the view alive; once the view is collected,
    // updates do nothing.
    private var target: WeakReference<View>? = null

    init {
        target = WeakReference(view)
    }
    // ------ 回调方法 ------
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // 先取出当前的值
        val currentValue = animation?.animatedValue as? PointF
        // 修改对象的属性值
        target?.get()?.x = currentValue?.x ?: 0f
        target?.get()?.y = currentValue?.y ?: 0f
        // 修改透明度
        target?.get()?.alpha =  1 - (animation?.animatedFraction ?: 0f)
    }
}
