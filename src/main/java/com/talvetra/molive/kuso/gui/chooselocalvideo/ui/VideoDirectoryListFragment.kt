/*
 * Shows the video directories passed in as fragment arguments and sends a tapped directory to the
 * host ChooseLocalVideoActivity. newInstance stores the list in a Bundle, and onCreate reads it
 * back into mDirectories. initViews sets up the toolbar, gives the RecyclerView a linear layout
 * and the inner adapter, and then fills the adapter. Each row shows a directory's cover image and
 * name, and a click calls the activity's gotoChooseLocalVideoFragment. The back and cancel
 * controls both finish the activity.
 */
package com.talvetra.molive.kuso.gui.chooselocalvideo.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.VideoDirectory

import java.io.File

import unnamed.ImageLoader
import unnamed.ViewIds

class VideoDirectoryListFragment : BaseToolbarFragment() {

    companion object {
        /**
         * The list is stored as Serializable under the "directories" key, and onCreate reads that
         * same key, so the two strings must match.
         */
        fun newInstance(directories: ArrayList<VideoDirectory>): VideoDirectoryListFragment {
            val bundle = Bundle()
            bundle.putSerializable("directories", directories)
            val fragment = VideoDirectoryListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mAdapter: VideoDirectoryListAdapter? = null
    /**
     * Starts empty and is replaced in onCreate. initViews adds whatever this holds when it runs to
     * the adapter.
     */
    private var mDirectories: ArrayList<VideoDirectory> = ArrayList()

    override fun getLayout(): Int =
        R.layout.fragment_video_directory_list

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDirectories = arguments?.getSerializable("directories") as ArrayList<VideoDirectory>

    }
    override fun initViews() {
        initToolbar()

        val layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView)?.layoutManager = layoutManager
        mAdapter = VideoDirectoryListAdapter()
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = mAdapter
        mAdapter?.addAll(mDirectories)
    }
    private fun initToolbar(){
        view!!.findViewById<ImageView>(ViewIds.back)?.setOnClickListener {
            baseActivity.finish()
        }
        view!!.findViewById<TextView>(ViewIds.cancel)?.setOnClickListener {
            baseActivity.finish()
        }
    }
    /**
     * If the fragment is hosted by any other activity, this cast throws ClassCastException.
     */
    val baseActivity: ChooseLocalVideoActivity
            get() = activity as ChooseLocalVideoActivity

    inner class VideoDirectoryListAdapter : BaseRecyclerAdapter<VideoDirectory>() {

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_directory_list, parent, false)
            return VideoItemHolder(view)
        }

        /**
         * The cast holds because onCreateViewHolder only creates VideoItemHolder. getItem may
         * return null, and setData handles that case.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            (holder as VideoItemHolder).setData(getItem(i))
        }


        inner class VideoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * For a null item the method returns early and binds nothing.
             */
            fun setData(video: VideoDirectory?) {
                if (video == null) {
                    return
                }
                ImageLoader.loadFile(context, File(video.coverPath), itemView.findViewById<ImageView>(ViewIds.videoDirectoryThumb))
                itemView.findViewById<TextView>(ViewIds.videoDirectoryText).text = video.name
                // The listener captures this row's directory. Binding again replaces it, so a
                // recycled row always opens the item it currently shows.
                itemView.setOnClickListener {
                    baseActivity.gotoChooseLocalVideoFragment(video)
                }
            }
        }
    }
}
