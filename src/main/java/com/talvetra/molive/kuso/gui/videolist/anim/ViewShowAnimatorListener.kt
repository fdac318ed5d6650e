/*
 * Animator listener that makes its view visible when an animation starts. It holds the view only
 * through a WeakReference, and its other callbacks do nothing.
 */
package com.talvetra.molive.kuso.gui.videolist.anim

import android.animation.Animator
import android.view.View

import java.lang.ref.WeakReference

class ViewShowAnimatorListener constructor(view: View) : Animator.AnimatorListener {

    private var target : WeakReference<View> = WeakReference(view)

    override fun onAnimationRepeat(animator: Animator?) {

    }

    override fun onAnimationCancel(animator: Animator?) {
    }

    override fun onAnimationStart(animator: Animator?) {
        // Once the view has been garbage-collected, get() returns null and the start event is
        // ignored.
        target.get()?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun onAnimationEnd(animator: Animator?) {
    }
}
