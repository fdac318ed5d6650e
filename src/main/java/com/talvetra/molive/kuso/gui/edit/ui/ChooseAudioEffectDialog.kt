/*
 * Shows a bottom-anchored dialog with a paged grid of audio effects, previews the one the user
 * taps and reports the last previewed effect when the dialog closes. Construction registers the
 * presenter and asks it for the list, which comes back through setAudioEffectData. A tap with a
 * URL plays a short pulse, checks storage permissions and then either plays the cached file or
 * fetches it with a progress dialog before playing it through GlobalAudioPlayer.
 * mAudioEffectItemModel and mAudioPath are written together, only once a local file is ready.
 * dismiss stops playback and hands those two values to the OnDismissListener.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.AudioEffectItemModel
import com.talvetra.molive.kuso.api.bean.AudioEffectListModel
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.common.gridviewpager.GridViewPager
import com.talvetra.molive.kuso.common.view.CirclePageIndicator
import com.talvetra.molive.kuso.gui.edit.contract.ChooseAudioEffectContract
import com.talvetra.molive.kuso.gui.edit.music.GlobalAudioPlayer
import com.talvetra.molive.kuso.gui.edit.presenter.ChooseAudioEffectPresenter
import java.io.File
import pub.devrel.easypermissions.EasyPermissions
import unnamed.ViewIds
import unnamed.BaseHoldableDialog
import unnamed.DensityUtil
import unnamed.DownloadProcessDialog
import unnamed.FileDownloadCache
import unnamed.FileUtils
import unnamed.GridPagerAdapter
import unnamed.ImageLoader
import unnamed.OnItemClickListener

/**
 *  des: 编辑页面下音效的列表弹窗
 */
internal class ChooseAudioEffectDialog(private val mActivity: Activity) : BaseHoldableDialog(mActivity, R.style.TransparentDialog), ChooseAudioEffectContract.View {

    interface OnDismissListener {
        /**
         * Both arguments are null when no effect file was played while the dialog was open.
         */
        fun onDismiss(audioEffectItemModel: AudioEffectItemModel?, path: String?)
    }

    private var mPresenter: ChooseAudioEffectContract.Presenter? = null
    /**
     * Together with mAudioPath, this holds the last effect actually played, not merely the last
     * one tapped.
     */
    private var mAudioEffectItemModel: AudioEffectItemModel? = null
    private var mOnDismissListener: OnDismissListener? = null
    private var mAudioPath: String? = null
    /**
     * Created on the first tap and then kept, so isDownloading can see a fetch that an earlier tap
     * started.
     */
    private var mDownloadHelper: FileDownloadCache? = null
    /**
     * Replaced by a new instance on every showProgress call.
     */
    private var progressDialog: DownloadProcessDialog? = null

    init {

        // The layout must be set before initViews and setAudioEffectData look up their views.
        setContentView(R.layout.dialog_choose_audio_effect)

        val window = window
        if (window != null) {

            val lp = window.attributes
            window.setGravity(Gravity.BOTTOM)
            // Full width and content height, pinned to the bottom edge by the gravity set above.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            window.setWindowAnimations(R.style.SharePopupFromBottomAnimation)

        }

        setCanceledOnTouchOutside(true)

        // the presenter registers itself through setPresenter
        ChooseAudioEffectPresenter(this)

        initViews()

        // The presenter is assigned by this point because the constructor call above runs
        // setPresenter synchronously.
        mPresenter?.loadAudioEffectList()
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        this.mOnDismissListener = onDismissListener
    }


    override fun setPresenter(presenter: ChooseAudioEffectContract.Presenter?) {
        this.mPresenter = presenter
    }

    internal inner class ChooseAudioEffectAdapter(layoutResId: Int, data: List<AudioEffectItemModel>?) : GridPagerAdapter<AudioEffectItemModel>(layoutResId, data) {

        override fun bind(item: View, position: Int, data: AudioEffectItemModel) {

            val iconIv = item.findViewById<ImageView>(R.id.iconIv)

            ImageLoader.loadUrl(context, data.icon, iconIv)

        }
    }

    override fun setAudioEffectData(model: AudioEffectListModel?) {
        // A null model gives the adapter null data.
        val adapter = ChooseAudioEffectAdapter(R.layout.item_choose_audio_effect, model?.list)

        // The spacing of 15 dp is converted to pixels with DensityUtil.
        adapter.setItemDecoration(GridSpacingItemDecoration(6, DensityUtil.dp2px(15f), true))

        findViewById<GridViewPager>(ViewIds.gridViewPager)?.setGVPAdapter(adapter)

        // The indicator tracks the same pager that received the adapter.
        findViewById<CirclePageIndicator>(ViewIds.circlePageIndicator)?.setViewPager(findViewById<GridViewPager>(ViewIds.gridViewPager))

        adapter.setOnItemClickListener(object : OnItemClickListener<AudioEffectItemModel> {


            override fun onItemClick(view: View, position: Int, model: AudioEffectItemModel?) {
                // Items without a URL get neither the animation nor a download.
                model?.run {
                    url?.let {
                        // short pulse of the tapped item before the effect is fetched
                        val animator = ValueAnimator.ofFloat(1.0f, 1.2f)
                        animator.addUpdateListener { animation ->
                            view.scaleX = animation.animatedValue as Float
                            view.scaleY = animation.animatedValue as Float
                        }
                        // Scale goes 1.0 to 1.2 in 50 ms, then REVERSE with one repeat brings it
                        // back to 1.0, so the pulse lasts about 100 ms.
                        animator.duration = 50
                        animator.repeatCount = 1
                        animator.repeatMode = ValueAnimator.REVERSE
                        animator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator) {
                                animator.removeAllListeners()
                                // The permission check and download start only after the pulse
                                // ends; it here is the item's URL.
                                checkPermission(it, model)
                            }

                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationCancel(animation: Animator) {}
                        })
                        animator.start()
                    }
                }


            }

        })

    }


    private fun initViews() {
        findViewById<TextView>(ViewIds.closeTv)?.setOnClickListener {
            dismiss()
        }
    }

    private fun checkPermission(url: String, audioEffectItemModel: AudioEffectItemModel) {
        // Without both permissions, the request uses code 10001 and this tap goes no further, so
        // the user has to tap the item again.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downloadAudioEffect(url, audioEffectItemModel)
        } else {
            EasyPermissions.requestPermissions(mActivity, context.getString(R.string.permission_storage_apply_tip), 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun downloadAudioEffect(url: String, audioEffectItemModel: AudioEffectItemModel) {

        if (null == mDownloadHelper) {
            mDownloadHelper = FileDownloadCache(File(FileUtils.getAudioDir()))
        }

        // On a cache hit the selection is recorded and played at once, with no progress dialog.
        if (mDownloadHelper !!.isCached(url)) {

            mAudioPath = mDownloadHelper!!.getCacheFile(url).path
            mAudioEffectItemModel = audioEffectItemModel

            // Playback is stopped first so the previous effect does not keep playing.
            GlobalAudioPlayer.getInstance().stopPlay()
            GlobalAudioPlayer.getInstance().playAudio(mDownloadHelper!!.getCacheFile(url).path)
            return
        }

        // A repeated tap on a URL that is still being fetched is ignored, so no second progress
        // dialog opens.
        if (mDownloadHelper!!.isDownloading(url)) {
            return
        }

        showProgress()

        mDownloadHelper!!.fetch(url, object : FileDownloadCache.DownloadCallback {
            override fun onSuccessed(url: String, localFile: File) {
                // If the dialog closed before the fetch finished, the file is neither recorded nor
                // played, since onDismiss has already reported the earlier selection.
                if (!this@ChooseAudioEffectDialog.isShowing) {
                    hideProgress()
                    return
                }
                mAudioPath = localFile.absolutePath
                mAudioEffectItemModel = audioEffectItemModel
                hideProgress()

                GlobalAudioPlayer.getInstance().stopPlay()
                GlobalAudioPlayer.getInstance().playAudio(localFile.absolutePath)
            }

            override fun onFailed(url: String) {
                hideProgress()
            }

            override fun onCanceled(url: String) {
                hideProgress()
            }

            override fun inProgress(progress: Float) {

                progressDialog?.setProgress((progress))

            }
        })
    }

    fun hideProgress(){
        progressDialog?.run {
            if(isShowing){
                dismiss()
            }
        }
    }

    fun showProgress(){
        // Any dialog that is already showing is closed before its reference is overwritten.
        hideProgress()
        progressDialog = DownloadProcessDialog(context)
        progressDialog?.setCancelable(true)
        progressDialog?.show()
    }

    /**
     * Runs for the close button and for a touch outside the dialog, because cancel ends in
     * dismiss. The listener fires every time, even with null values.
     */
    override fun dismiss() {

        GlobalAudioPlayer.getInstance().stopPlay()

        mOnDismissListener?.onDismiss(mAudioEffectItemModel, mAudioPath)

        super.dismiss()
    }
}
