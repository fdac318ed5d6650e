/*
 * Lists the tracks returned by MusicLoader, one row per title, and reports the tapped track.
 * onCreate builds the RecyclerView and adapter first. It then loads tracks synchronously and
 * either fills the adapter or switches the list to its empty state, and finally hides the loading
 * spinner. Each row's view holder keeps the model it last bound. A tap sends that model in a
 * LocalMusicSelectEvent through NotifyDispatcher and closes the screen, so the selection reaches
 * other code only through that event.
 */
package com.talvetra.molive.kuso.gui.edit.music.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.MusicItemModel
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.edit.music.event.LocalMusicSelectEvent
import com.talvetra.molive.kuso.gui.edit.music.utils.MusicLoader

import unnamed.StatusBarUtils
import unnamed.ViewIds

class MusicLocalListActivity : BaseToolbarActivity() {

    private var mAdapter: MusicRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_local_list)

        val backIconView = findViewById<ImageView>(ViewIds.back)

        // The back icon only closes the screen and dispatches no event, so listeners receive no
        // selection.
        backIconView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        // This must run before initMusicData, because the adapter is created here. Otherwise the
        // later mAdapter?. calls would quietly do nothing while mAdapter is still null.
        initRecyclerView()

        initMusicData()
    }

    private fun initMusicData() {
        val musicLoader = MusicLoader()
        // Loading runs inside onCreate on the calling thread, so the spinner below is hidden only
        // after it finishes.
        val localMusics = musicLoader.getMusics(AppContext.getInstance().application)

        if (localMusics.isNotEmpty()){
            mAdapter?.replaceAll(localMusics)
            mAdapter?.notifyDataSetChanged()
        }else{
            setEmptyView()
        }
        // The spinner is hidden in both branches, whether rows or the empty view end up showing.
        val progressBar = findViewById<ProgressBar>(ViewIds.loading)
        progressBar.visibility = View.GONE
    }

    override fun initStatusBar() {
        StatusBarUtils.applyStatusBar(this, null)
        setStatusBarTheme(true)
    }

    private fun initRecyclerView() {
        var recyclerView = findViewById<MoliveRecyclerView>(ViewIds.recycleView)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter is an inner class, so its row clicks can call this activity's finish().
        mAdapter = MusicRecyclerAdapter(this)
        var recyclerView1 = findViewById<MoliveRecyclerView>(ViewIds.recycleView)
        recyclerView1?.setAdapter(mAdapter)
    }

    /**
     * Used only when no tracks were found. It swaps the linear layout manager for a one-column
     * grid manager from MoliveRecyclerView, turns on automatic empty-view display, then sets the
     * placeholder message text.
     */
    private fun setEmptyView() {
        val emptyView = ListEmptyView(this)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val recyclerView = findViewById<MoliveRecyclerView>(ViewIds.recycleView)
        recyclerView?.emptyView = emptyView
        val recyclerView1 = findViewById<MoliveRecyclerView>(ViewIds.recycleView)
        recyclerView1?.layoutManager = MoliveRecyclerView.MoliveGridLayoutManager(this,1)
        val recyclerView2 = findViewById<MoliveRecyclerView>(ViewIds.recycleView)
        recyclerView2?.setAutoShowEmptyView(true)

        var musicNameTextView = emptyView.view
        musicNameTextView?.text = "暂无本地音乐"
    }

    inner class MusicRecyclerAdapter(private val mContext: Context) :
            BaseRecyclerAdapter<MusicItemModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_local_music_list_item, parent, false)

            return MusicItemViewHolder(mContext, itemView)
        }

        /**
         * The cast is unconditional because onCreateViewHolder only ever creates
         * MusicItemViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val musicItemViewHolder = holder as MusicItemViewHolder
            val item = getItem(position)
            musicItemViewHolder.setData(item)

        }

        inner class MusicItemViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            var model: MusicItemModel? = null

            /**
             * The whole row is the click target, and this holder's onClick handles the clicks.
             */
            init {
                itemView.setOnClickListener(this)
            }

            /**
             * A null item is ignored and leaves the row unchanged.
             */
            fun setData(model: MusicItemModel?) {
                if (model == null){
                    return
                }
                var musicNameTextView = itemView?.findViewById<TextView>(ViewIds.musicName)
                musicNameTextView?.text = model.title
                // Stored so that onClick dispatches the item this row currently shows.
                this.model = model

            }

            /**
             * Until a non-null item is bound, the model is null and a tap does nothing. Otherwise
             * the event is dispatched first, and finish() then closes the whole activity, not just
             * the row.
             */
            override fun onClick(v: View) {
                val model = this.model
                if (model != null) {
                    NotifyDispatcher.dispatch(LocalMusicSelectEvent(model))
                    finish()
                }
            }
        }
    }

}
