package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.content.Context

/**
 * The page of the collect category (ChooseTypeModel.COLLECT_TYPE_ID); it lists like every other
 * category page.
 */
class VideoCollectResourceRecycleView(context: Context) : VideoResourceRecycleView(context)
