package com.talvetra.molive.kuso.gui.longimage

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.talvetra.molive.kuso.api.bean.ImageItemModel
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import java.io.File

import unnamed.ImageLoader

/**
 * 功能：图片大图浏览。Pages through imageItemModelList from the extra position; a tap closes the
 * screen and a long press offers to save the image.
 */
class LongImageActivity : BaseToolbarActivity() {

    private var mImageList: List<ImageItemModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("imageItemModelList") as? List<ImageItemModel>)?.let { mImageList = it }
        val pager = ViewPager(this)
        pager.setBackgroundColor(0xFF000000.toInt())
        pager.adapter = ImagePagerAdapter()
        pager.currentItem = intent.getIntExtra("position", 0)
        setContentView(pager)
    }

    override fun finish() {
        super.finish()
        // Opened without a window transition, so it closes without one too.
        overridePendingTransition(0, 0)
    }

    inner class ImagePagerAdapter : PagerAdapter() {
        override fun getCount(): Int = mImageList.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = mImageList[position]
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Published images are local files; feed images have a large and a normal url.
            val url = item.urlLarge ?: item.url
            if (url == null && item.path != null) {
                ImageLoader.loadFile(container.context, File(item.path), imageView)
            } else {
                ImageLoader.loadUrl(container.context, url, imageView)
            }
            imageView.setOnClickListener { finish() }
            imageView.setOnLongClickListener {
                url?.let { ImageLongClickDialog(this@LongImageActivity, it).show() }
                true
            }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
