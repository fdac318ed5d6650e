/*
 * Hosts VideoEditFragment, passing it the originalId and video extras that startSelf puts into the
 * launch intent. The volume keys change the level of the VideoAudioView instead of the system
 * volume. A single non-cancelable LoadingDialog is reused by showProgress and closed by
 * hideProgress.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.videolist.ui.VideoAudioView
import pub.devrel.easypermissions.EasyPermissions
import unnamed.ViewIds
import unnamed.DensityUtil
import unnamed.LoadingDialog
import unnamed.StatusBarUtils

class VideoEditActivity : BaseToolbarActivity(){

    private var videoEditFragment: VideoEditFragment? = null

    /**
     * originalId and video are read from the launch intent in onCreate.
     */
    private var originalId: String? = null
    private var video: Video? = null

    private var progressDialog: LoadingDialog? = null

    /**
     * Both volume keys are consumed even when the view is not found, so the system volume never
     * changes on this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            findViewById<VideoAudioView>(ViewIds.audioViewEdit)?.audioDown()
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            findViewById<VideoAudioView>(ViewIds.audioViewEdit)?.audioUp()
            return true
        }


        return super.onKeyDown(keyCode, event)
    }

    companion object {

        /**
         * Opens VideoEditActivity, or asks for the storage permissions when they are missing.
         *
         * @param context
         */
        fun startSelf(context: Context?, originalId: String?, video: Video?) {

            // A null context does nothing.
            if (null != context) {

                // The activity is started only when both storage permissions are already granted.
                if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val intent = Intent(context, VideoEditActivity::class.java)
                    // These extra keys must match the ones read in onCreate.
                    intent.putExtra("originalId", originalId)
                    intent.putExtra("video", video)
                    context.startActivity(intent)
                } else if (context is Fragment) {
                    EasyPermissions.requestPermissions(context, context.getString(R.string.permission_apply_tip), 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else if (context is Activity) {
                    // The activity is not started here, so the caller has to call startSelf again
                    // after the user grants the permissions.
                    EasyPermissions.requestPermissions(context, context.getString(R.string.permission_apply_tip), 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }


            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_video)

        originalId = intent.getStringExtra("originalId")

        // A missing extra casts to null, and the fragment then receives a null video.
        video = intent.getSerializableExtra("video") as Video?

        videoEditFragment = VideoEditFragment.newInstance(originalId, video)

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // replace leaves only this fragment in the container.
        fragmentTransaction.replace(com.talvetra.molive.kuso.R.id.fl_container, videoEditFragment!!)

        // Does not throw if the activity state has already been saved, but in that case the
        // transaction may be lost.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun initStatusBar() {

        StatusBarUtils.setStatusBarColor(this, null)

        setStatusBarTheme(true)

    }

    public override fun onBackPressedSupport() {
        super.onBackPressedSupport()
    }

    fun hideProgress() {
        progressDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * The first call creates the dialog, and later calls reuse it. A call while it is showing only
     * updates the message.
     */
    fun showProgress(text: String) {
        if (null == progressDialog) {
            progressDialog = LoadingDialog(this)
            progressDialog?.setOnCancelListener {
            }
            progressDialog?.setCancelable(false)
        }

        // The window size is set to 250 by 50 dp, converted to pixels, on every call.
        progressDialog!!.window!!.setLayout(DensityUtil.dp2px(250f), DensityUtil.dp2px(50f))

        progressDialog?.setMessage(text)

        if (!progressDialog!!.isShowing) {
            showDialog(progressDialog!!)
        }

    }

}
