/*
 * Runs the active calculator's scroll-state callback once the adapter has items; otherwise it
 * reschedules itself through activeCalculator(500) and stops after the third empty run in a row.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

internal class ActiveCalculatorRunnable(private val owner: VideoListRecyclerView) : Runnable {
    override fun run() {
        // A null adapter does nothing and leaves the retry count unchanged.
        owner.mVideoAdapter?.let<VideoListRecyclerView.VideoAdapter, Unit> {
            if (it.itemCount > 0) {
                owner.retryActiveCalculatorCount = 0
                owner.mActiveCalculator?.onScrollStateChanged(owner.mItemsPositionGetter, 0)
            } else {
                owner.retryActiveCalculatorCount += 1
                if (owner.retryActiveCalculatorCount < 3) {
                    owner.activeCalculator(500)
                }
            }
        }
    }

}
