/*
 * Binds images into a video item's nine-grid layout and opens the full-screen image viewer on tap.
 * displayImage loads each URL into the cell with the same index, cropped from the top to the cell
 * size. onClickImage first writes every cell's on-screen position and size into the item's image
 * models. It then passes that list and the tapped index to LongImageActivity.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ImageItemModel
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.common.view.NineGridLayout
import com.talvetra.molive.kuso.gui.longimage.LongImageActivity
import com.talvetra.molive.kuso.gui.videolist.ui.VideoListRecyclerView.VideoAdapter.VideoItemHolder
import java.io.Serializable
import jp.wasabeef.glide.transformations.CropTransformation
import unnamed.ImageLoader

/**
 * 视频Item中的图片布局数据绑定和点击事件监听
 */
internal class NineGridImageListener(
        private val gridLayout: NineGridLayout, private val holder: VideoItemHolder,
        private val item: VideoItemModel) : NineGridLayout.ImageListener {

    override fun onClickImage(position: Int, imageLayouts: MutableList<ConstraintLayout>, widthAndHeight: IntArray) {
        //图片点击事件中进行布局位置信息的初始化
        for ((k, v) in imageLayouts.withIndex()) {
            val array = IntArray(2)
            v.getLocationOnScreen(array)
            item.imageList?.get(k)?.setOriginLeft(array[0])
            item.imageList?.get(k)?.setOriginTop(array[1])
            item.imageList?.get(k)?.setOriginWidth(widthAndHeight[0])
            item.imageList?.get(k)?.setOriginHeight(widthAndHeight[1])
        }

        // If the list has no activity recorded, the positions are still stored but no screen
        // opens.
        val activity = holder.adapter.recyclerView.mActivity
        if (activity != null) {
            val intent = Intent(gridLayout.context, LongImageActivity::class.java)
            intent.putExtra("imageItemModelList", item.imageList as Serializable?)
            intent.putExtra("position", position)
            activity.startActivity(intent)
            // Passing 0 for both transition resources turns off the default activity animation.
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun displayImage(views: MutableList<ConstraintLayout>,
                              urlList: MutableList<ImageItemModel>, widthAndHeight: IntArray) {
        // views[k] is read for every URL, so views needs at least as many cells as urlList has
        // entries.
        for ((k, v) in urlList.withIndex()) {
            val imageLayout = views[k]
            val imageView = imageLayout.findViewById<ImageView>(R.id.imageView)
            ImageLoader.loadUrlWithTransform(gridLayout.context, v.url, imageView,
                    CropTransformation(widthAndHeight[0], widthAndHeight[1], CropTransformation.CropType.TOP))
        }
    }

}
