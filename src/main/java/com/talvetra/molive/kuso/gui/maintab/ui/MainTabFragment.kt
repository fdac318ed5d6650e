/*
 * Hosts a home fragment and a profile fragment under a bottom tab bar, swapping them on tab
 * changes and relaying presenter results (notification counts, logout, token check) to the tab
 * bar. The presenter is obtained through setPresenter, so every presenter call is skipped while
 * mPresenter is null. An upload listener, registered in initViews and removed in onDestroyView,
 * tracks one upload for the fail icon and forwards share and refresh events. When a finished
 * upload is flagged saveToDisk, the video is copied, its width read in the background, watermark
 * images prepared, and an overlay written to the camera directory before the intermediates are
 * deleted and a media scan is broadcast.
 */
package com.talvetra.molive.kuso.gui.maintab.ui

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import com.talvetra.molive.kuso.AppContext
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.common.fragment.BaseFragment
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.edit.common.MediaRetrieverWithCache
import com.talvetra.molive.kuso.gui.home.ui.HomeFragment
import com.talvetra.molive.kuso.gui.main.ui.MainActivity
import com.talvetra.molive.kuso.gui.maintab.contract.MainTabContract
import com.talvetra.molive.kuso.gui.maintab.presenter.MainTabPresenter
import com.talvetra.molive.kuso.gui.maintab.view.BottomTabView
import com.talvetra.molive.kuso.gui.profile.event.NotificationNumEvent
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent
import com.talvetra.molive.kuso.gui.profile.event.UploadFileDeleteEvent
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.talvetra.molive.kuso.gui.profile.model.UploadListenerProfileModel
import com.talvetra.molive.kuso.gui.profile.ui.ProfileFragment
import com.talvetra.molive.kuso.gui.videolist.ui.UploadFinishShareView
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager
import com.talvetra.molive.share.PlatformType
import com.dorviria.live.editer.IOverlayEx
import com.dorviria.live.editer.OverlayEx2
import com.dorviria.live.editer.OverlayExType
import unnamed.AppInfo
import unnamed.AppLogger
import unnamed.AppSession
import unnamed.ClientLogger
import unnamed.EventNames
import unnamed.FileUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ThreadPoolManager
import unnamed.ViewIds
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class MainTabFragment : BaseToolbarFragment(), MainTabContract.View {

    /**
     * Both tab indexes address mFragments, which has two slots, so they must stay 0 and 1; only
     * this class can reassign HOME.
     */
    var HOME = 0
        private set
    val PROFILE = 1

    /**
     * Slots stay null until onActivityCreated fills them, either with new fragments or with
     * restored ones.
     */
    private val mFragments = arrayOfNulls<BaseFragment>(2)

    /**
     * Holds -1 until the presenter reports a count through refreshProfileOpusNum.
     */
    private var mProfileOpusNum: Int = -1

    private var mPresenter: MainTabContract.Presenter? = null

    /**
     * Keeps the last non-null model; a null report leaves it untouched.
     */
    private var mNotificationModel: NotificationMessageModel? = null

    override fun getLayout(): Int {
        return R.layout.fragment_main_tab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so the presenter exists before initViews asks it for notification
        // data and a token check.
        initPresenter()
    }

    private fun initPresenter() {
        // The instance is not stored here; mPresenter is only set if this constructor calls
        // setPresenter, otherwise attachView and later presenter calls do nothing.
        MainTabPresenter(this)
        mPresenter?.attachView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in initPresenter.
        mPresenter?.detachView()
    }

    /**
     * Tab and upload listeners are wired before data is requested; the token check only runs for a
     * logged-in session.
     */
    override fun initViews() {
        initEvents()
        initData()
        checkToken()
    }

    private fun checkToken() {
        if (AppSession.isLoggedIn()) {
            mPresenter?.checkToken(AppSession.getToken())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When child fragments already exist, such as after recreation, the existing instances are
        // reused instead of loading a second pair into the container.
        val homeFragment = findChildFragment(HomeFragment::class.java)
        if (homeFragment == null) {
            //首页
            mFragments[HOME] = HomeFragment.newInstance()
            //我的
            mFragments[PROFILE] = ProfileFragment.newInstance()

            // HOME is passed as the position to show, so the profile fragment is loaded but starts
            // hidden.
            loadMultipleRootFragment(R.id.fl_tab_container, HOME,
                    mFragments[HOME],
                    mFragments[PROFILE]
            )
        } else {
            mFragments[HOME] = homeFragment
            // This lookup can return null; setStartActivityResult then skips the call through its
            // type check.
            mFragments[PROFILE] = findChildFragment(ProfileFragment::class.java)
        }
    }

    companion object {

        /**
         * The arguments bundle is empty; it is attached so the fragment always has arguments set.
         */
        fun newInstance(): MainTabFragment {
            val args = Bundle()

            val fragment = MainTabFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Called by the presenter; it is the only place mPresenter is assigned.
     */
    override fun setPresenter(presenter: MainTabContract.Presenter?) {
        this.mPresenter = presenter
    }

    private fun initEvents() {
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.setOnTabChangeListener(object : BottomTabView.OnTabChangeListener {
            override fun onTabChange(position: Int) {
                // Positions match HOME and PROFILE; any other position is ignored and the current
                // fragment stays visible.
                when (position) {
                    0 -> {
                        showHideFragment(
                                mFragments[HOME],
                                mFragments[PROFILE]
                        )
                    }
                    1 -> {
                        showHideFragment(
                                mFragments[PROFILE],
                                mFragments[HOME]
                        )
                    }
                }
            }
        })
        // Registered with the view's setup so that onDestroyView can remove the same listener
        // instance.
        setUploadListener()
    }

    private fun initData() {
        mPresenter?.getNotificationMessage()
    }

    /**
     * A non-null model is both dispatched as an event for other screens and shown on the tab bar.
     */
    override fun refreshNotificationNum(model: NotificationMessageModel?) {
        if (model != null) {
            NotifyDispatcher.dispatch(NotificationNumEvent(model))
            mNotificationModel = model
            view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.showNotificationNum(mNotificationModel)
        }
    }

    override fun clearCache() {
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.uploadFailIconGone()
    }

    /**
     * The one upload whose failure drives the tab bar fail icon, matched against later events by
     * path.
     */
    private var mUploadModel: UploadListenerProfileModel? = null

    private fun setUploadListener() {
        UploadVideoManager.getInstance().addUploadListener(uploadListener)
    }

    private val uploadListener = object : UploadVideoManager.UploadListener {
        override fun onStart(model: UploadListenerProfileModel?) {
            // Only the first started upload is tracked; later starts are ignored until the tracked
            // one succeeds or is deleted, so the fail icon follows that upload alone.
            if (model != null && mUploadModel == null) {
                mUploadModel = model
            }
        }

        override fun onProgress(model: UploadListenerProfileModel?) {
        }

        override fun onSuccess(model: UploadListenerProfileModel?) {
            if (model != null) {
                // String equals with ignoreCase false compares paths exactly and treats two null
                // paths as equal, so a success with the tracked path frees the slot for the next
                // onStart.
                if (mUploadModel?.path.equals(model.path, false)) {
                    mUploadModel = null
                }
                EventNames.trackEvent(EventNames.EVENT_PUBLISH)
                // Only uploads marked saveToDisk with a non-empty path are copied into the video
                // directory.
                if (model.saveToDisk && !StringUtils.isEmpty(model.path)) {
                    copyVideoToDirectory(model.path!!)
                }
            }
        }

        override fun onError(model: UploadListenerProfileModel?) {
            // Failures of uploads other than the tracked one leave the icon unchanged.
            if (model != null && model.path == mUploadModel?.path) {
                view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.showUploadFailIcon(true)
            }
        }

        override fun onShare(platform: PlatformType?, address: ShareAddress?) {
            // The platform argument is unused; the share view appears only when an address is
            // given.
            if (address != null) {
                view?.findViewById<UploadFinishShareView>(ViewIds.id.shareView)?.showView(address)
            }
        }

        override fun onRefresh() {
            // Refresh is not handled here but broadcast for the profile screen to pick up.
            NotifyDispatcher.dispatch(ProfileRefreshEvent())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed with the view because the listener's callbacks look up views that no longer
        // exist after this point.
        UploadVideoManager.getInstance().removeUploadListener(uploadListener)
    }

    override fun closeUploadFile(event: UploadFileDeleteEvent?) {
        // A delete event for the tracked upload hides the fail icon and clears tracking; a delete
        // for another upload changes nothing.
        if (mUploadModel?.path.equals(event?.model?.uploadModel?.path, false)) {
            view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.showUploadFailIcon(false)
            mUploadModel = null
        }
    }

    override fun logout() {
        // Logout returns to the first tab and clears both tab bar badges; the cast assumes the
        // host activity is MainActivity and throws otherwise.
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.changeTab(0)
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.setProfileNotificationNumGone()
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.uploadFailIconGone()
        (_mActivity as MainActivity).stopImService()
    }

    fun setStartActivityResult(resultList: ArrayList<VideoItemModel>?) {
        // Results are passed on only when the profile slot holds a ProfileFragment; a null slot is
        // skipped.
        val fragment = mFragments[PROFILE]
        if (fragment is ProfileFragment) {
            fragment.setStartActivityResult(resultList)
        }
    }

    override fun refreshProfileOpusNum(num: Int) {
        this.mProfileOpusNum = num
    }

    /**
     * Nothing happens if the source file is missing; otherwise the copy runs and the watermark
     * steps start from its completion callback.
     */
    private fun copyVideoToDirectory(path: String) {
        val tempFile = File(path)
        if (tempFile.exists()) {
            val directory = File(FileUtils.getVideoDir())
            // The copy is named from the current time in milliseconds and placed in the video
            // directory.
            val videoFile = File(directory, "video_${System.currentTimeMillis()}.mp4")
            if (!videoFile.exists()) {
                videoFile.createNewFile()
            }
            FileUtils.copyFile(tempFile, videoFile, object : FileUtils.CopyCallback {
                override fun copyFinish() {
                    // Metadata extraction and watermark image saving run in doInBackground;
                    // onPostExecute then starts the overlay on the main thread.
                    object : AsyncTask<Void, Void, Boolean>() {
                        override fun doInBackground(vararg params: Void): Boolean? {
                            val mediaRetriever = MediaRetrieverWithCache()
                            // Stays 0 if the data source or the width metadata cannot be read or
                            // parsed; the exception is printed and processing continues with width
                            // 0.
                            var videoWidth = 0
                            try {
                                mediaRetriever.setDataSource(videoFile.absolutePath)
                                videoWidth = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                // Released in finally so the retriever is freed on both success
                                // and failure.
                                mediaRetriever.release()
                            }
                            // onPostExecute calls waterFile whatever this returns.
                            return AppInfo.saveWaterMarkImages(context, AppSession.getUser()?.uid, videoWidth)
                        }

                        override fun onPostExecute(result: Boolean?) {
                            super.onPostExecute(result)
                            waterFile(videoFile)
                        }
                    }.execute()
                }
            })
        }
    }

    private fun waterFile(file: File) {
        val srcFilePath = file.absolutePath
        // The output keeps the copy's file name but lives in the camera directory.
        var waterFilePath: String = FileUtils.getCameraDir() + "/" + file.name
        val overlayEx = OverlayEx2(object : IOverlayEx {
            override fun onOverlayError(overlayExType: OverlayExType?, strError: String?) {
                // On error only the per-user image directory is removed, on a pool thread; the
                // copied source video stays in the video directory.
                ThreadPoolManager.execute(2, Runnable { FileUtils.deleteRecursive(FileUtils.getImageDir() + "/" + AppSession.getUser()?.uid) })
                AppLogger.warn("devtester", "onOverlayError strError = $strError")
                val mapValue = HashMap<String, String>()
                // The error is also reported through ClientLogger with these keys, an empty string
                // standing in for a null message.
                mapValue["function"] = "onOverlayError"
                mapValue["ua"] = AppInfo.getUserAgent()
                mapValue["fileName"] = "ShareDialog"
                mapValue["error"] = strError?:""
                ClientLogger.sendClientLog(mapValue)
            }

            override fun onOverlayProgress(nProgress: Int) {
                AppLogger.warn("devtester", "onOverlayProgress nProgress = $nProgress")
            }

            override fun onOverlayFinish() {
                AppLogger.warn("devtester", "onOverlayFinish waterFilePath = $waterFilePath")
                // On success the intermediate copy and the per-user image directory are deleted
                // off the main thread.
                ThreadPoolManager.execute(2, Runnable {
                    FileUtils.deleteRecursive(file)
                    FileUtils.deleteRecursive(FileUtils.getImageDir() + "/" + AppSession.getUser()?.uid)
                })
                // The scan broadcast makes the finished file in the camera directory visible to
                // media apps.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(waterFilePath))
                AppContext.sInstance.getApplication()?.sendBroadcast(intent)
            }
        })
        overlayEx.initOverlayEx(srcFilePath, waterFilePath, 0, 0)
        // The overlay reads from the per-user image directory that both callbacks later delete.
        overlayEx.start(FileUtils.getImageDir() + "/" + AppSession.getUser()?.uid, "water_file")
    }

    /**
     * Reports false when the view or the tab bar is absent.
     */
    fun isBottomTabAnimationShowing() = view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.isAnimationShowing
            ?: false

    fun dismissBottomTabAnimation() {
        view?.findViewById<BottomTabView>(ViewIds.id.bottomTabView)?.dismissAnimation()
    }
}
