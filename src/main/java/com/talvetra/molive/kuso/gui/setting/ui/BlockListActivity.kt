/*
 * Screen that shows the signed-in user's block list in a BlockRecycleView and closes from its back
 * button.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import unnamed.AppSession
import unnamed.StatusBarUtils
import unnamed.ViewIds

class BlockListActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_list)

        findViewById<ImageView?>(ViewIds.id.back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // With no session user the list never gets data and stays empty. setRequestData creates
        // the adapter and requests the first page.
        AppSession.getUser()?.let {
            findViewById<BlockRecycleView?>(ViewIds.id.recycle)?.setRequestData(it)
            // Pull-to-refresh is turned off, so after the first load only scrolling to the bottom
            // fetches more.
            findViewById<BlockRecycleView?>(ViewIds.id.recycle)?.setCanRefresh(false)
        }

    }

    override fun initStatusBar() {
        StatusBarUtils.applyStatusBar(this, null)
        setStatusBarTheme(true)
    }
}
