/*
 * Shows the videos of one VideoDirectory in a three-column grid and sends a tapped video to a
 * cutting screen, then opens the editor once a cut succeeds. The directory arrives as a serialized
 * argument built by newInstance, is read back in onCreate and fills the adapter in initViews. An
 * item click checks length and size before starting VideoCutActivity for a result, which
 * onActivityResult routes by request code to onCutVideoBack. The host must be
 * ChooseLocalVideoActivity, since baseActivity casts to it.
 */
package com.talvetra.molive.kuso.gui.chooselocalvideo.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.VideoDirectory
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity
import com.talvetra.molive.kuso.gui.videodraft.activity.VideoCutActivity

import java.io.File

import kotlinx.android.synthetic.main.fragment_choose_local_video.*
import kotlinx.android.synthetic.main.item_choose_local_video.view.*

import unnamed.ButtonsDialog
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ToastUtils

class ChooseLocalVideoFragment : BaseToolbarFragment() {

    private var mDirectory: VideoDirectory? = null
    private var mAdapter: ChooseLocalVideoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a nullable type, so a missing "directory" argument leaves mDirectory null
        // rather than throwing.
        mDirectory = arguments?.getSerializable("directory") as VideoDirectory?
    }

    override fun initViews() {
        initToolbar()
        recyclerView?.layoutManager = GridLayoutManager(this.context, 3)
        // Spacing of 10 dp is converted to pixels and matches the span count of 3 set on the
        // layout manager.
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dp2px(10f), true))
        mAdapter = ChooseLocalVideoAdapter()
        recyclerView?.adapter = mAdapter
        // Runs after the adapter is attached, so the grid shows the directory's videos as soon as
        // they are added.
        mAdapter?.addAll(mDirectory?.videos)
    }

    private fun initToolbar() {
        back?.setOnClickListener {
            // Back swaps to the directory list inside the same host, while cancel closes the whole
            // host activity.
            this.baseActivity.gotoVideoDirectoryListFragment()
        }
        cancel?.setOnClickListener {
            baseActivity.finish()
        }
    }

    /**
     * Shared by the launch in the item click and the check in onActivityResult, so both must keep
     * the same value.
     */
    private val REQUEST_CODE_CUT_VIDEO = 1000

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CUT_VIDEO) {
            onCutVideoBack(resultCode, data)
        }
    }

    private fun onCutVideoBack(resultCode: Int, data: Intent?) {
        // A cancelled cut or one with no data shows nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The cut screen must set this flag to true; if it is absent or false the failure
            // toast is shown.
            if (data.getBooleanExtra("key_cut_video_result", false)) {
                val video = data.getSerializableExtra("key_cut_video") as Video
                // The editor is opened only if the cut file still exists on disk.
                if (File(video.path).exists()) {
                    VideoEditActivity.startSelf(activity as Context?, "-1", video)
                } else {
                    ToastUtils.show(R.string.moment_cut_file_not_exists)
                }
            } else {
                ToastUtils.show(R.string.moment_cut_failed)
            }
        }
    }

    /**
     * Reads the fragment's current activity on every access, so it is only usable while attached
     * to a ChooseLocalVideoActivity.
     */
    private val baseActivity: ChooseLocalVideoActivity
        get() = activity as ChooseLocalVideoActivity

    override fun getLayout(): Int {
        return R.layout.fragment_choose_local_video
    }

    inner class ChooseLocalVideoAdapter : BaseRecyclerAdapter<Video>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return VideoItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_local_video, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as VideoItemHolder).setData(getItem(position))
        }

        inner class VideoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * A null item returns early without rebinding, so the holder keeps whatever it showed
             * before.
             */
            fun setData(video: Video?) {
                if (video == null) {
                    return
                }
                ImageLoader.loadFile(context, File(video.thumb), itemView.videoThumbnail)
                // Length is in milliseconds and is cut to whole seconds, e.g. 75000 ms becomes 75
                // and shows as 01:15.
                itemView.duration.text = DateUtils.formatElapsedTime(video.length / 1000)
                itemView.videoThumbnail.setOnClickListener {
                    // Only videos between 3 s and 10 min and up to 200 MB can be cut
                    if (video.length / 1000 > 600) {
                        // Integer division truncates, so 600999 ms counts as 600 and passes, while
                        // 601000 ms is rejected.
                        ButtonsDialog.createSingleButtonDialog(context, activity?.getString(R.string.video_too_long_cant_cut), DialogInterface.OnClickListener { _, _ -> }).show()
                    } else if (video.length / 1000 < 3) {
                        // For example 2999 ms becomes 2 seconds and is refused, while 3000 ms
                        // passes.
                        ButtonsDialog.createSingleButtonDialog(context, activity?.getString(R.string.video_too_short_cant_cut), DialogInterface.OnClickListener { _, _ -> }).show()
                    } else if (video.size > 200 * (1 shl 20)) {
                        // 1 shl 20 is 1048576, so the limit is 209715200 bytes; length is checked
                        // first, so a video both too long and too big reports only the length.
                        ButtonsDialog.createSingleButtonDialog(context, activity?.getString(R.string.video_too_big_cant_cut), DialogInterface.OnClickListener { _, _ -> }).show()
                    } else {
                        val intent = Intent(activity, VideoCutActivity::class.java)
                        intent.putExtra("key_video_", video)
                        // The length is sent under its own key as well as inside the serialized
                        // video.
                        intent.putExtra("VIDEO_LENGTH_TIME", video.length)
                        startActivityForResult(intent, REQUEST_CODE_CUT_VIDEO)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Stores the directory in the arguments bundle, which onCreate reads back under the same
         * "directory" key.
         */
        fun newInstance(directory: VideoDirectory): ChooseLocalVideoFragment {
            val data = Bundle()
            data.putSerializable("directory", directory)
            val fragment = ChooseLocalVideoFragment()
            fragment.arguments = data
            return fragment
        }
    }
}
