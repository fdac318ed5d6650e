/*
 * Reacts to the editor's load, effect and compositing callbacks. A finished composition is passed
 * to mp4Fast, and then the publish screen is opened. Load, effect and compositing errors are sent
 * as client log maps holding the function, user agent, file name, original id and error text. Both
 * a finished load and a failed load set the fragment's isLoadFinish flag, so a failed load also
 * counts as finished.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.widget.ImageView
import com.talvetra.molive.kuso.gui.videopublish.ui.VideoPublishActivity
import com.dorviria.live.editer.IAudioExtrackListener
import unnamed.AppLogger
import unnamed.ClientLogger
import unnamed.AppInfo
import unnamed.MainThreadUtils
import unnamed.ViewIds
import java.util.HashMap

/**
 * Receives editor callbacks. UI work is posted through MainThreadUtils.post, while mp4Fast and the
 * client logs run on the thread that delivered the callback.
 */
class VideoEditAudioListener(val fragment: VideoEditFragment) : IAudioExtrackListener {

    override fun onCompositeFinish(outputPath: String?) {
        AppLogger.warn("zhangsan", "onCompositeFinish")
        // mp4Fast is called before the UI work is posted, so the publish screen is opened only
        // after this call returns. The call is skipped when audioExtrackPCM is null.
        fragment.audioExtrackPCM?.mp4Fast(outputPath)
        MainThreadUtils.post(Runnable {
            var activity = fragment.mWeakReference?.get()
            // The comparison with false also fails for a null activity, such as a cleared weak
            // reference, so nothing happens once the activity is gone or finishing.
            if (activity?.isFinishing == false) {
                (activity as VideoEditActivity).hideProgress()
                val intent = Intent(activity, VideoPublishActivity::class.java)
                // The cut flag is set before originalData is put into the intent, so the extra
                // carries it marked as cut.
                fragment.originalData?.isCut = true
                intent.putExtra("path", fragment.saveVideoPath)
                intent.putExtra("originalData", fragment.originalData)
                // The thumbnail view is passed under the transition name VideoEditAnim as a shared
                // element of the scene transition.
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, fragment.view!!.findViewById<ImageView>(ViewIds.videoThumbnail)!!, "VideoEditAnim")
                fragment.startActivity(intent, compat.toBundle())
            }
        })
    }

    override fun onSefEffectFinish(value: Int, extra: Int) {
        AppLogger.warn("zhangsan", "onSefEffectFinish")
    }

    override fun onSetEffecError(error: String?) {
        AppLogger.warn("zhangsan", "onSetEffecError error = $error")
        val apmLogMap = HashMap<String, String>()
        apmLogMap["function"] = "onSetEffecError"
        apmLogMap["ua"] = AppInfo.getUserAgent()
        apmLogMap["fileName"] = "VideoEditFragment"
        // A null id or error becomes an empty string, because the map only holds non-null String
        // values.
        apmLogMap["originalId"] = fragment.originalId ?: ""
        apmLogMap["error"] = error ?: ""
        ClientLogger.sendClientLog(apmLogMap)
    }

    override fun onLoadComplete(message: String?) {
        AppLogger.warn("zhangsan", "onLoadComplete")
        fragment.isLoadFinish = true
    }

    override fun onLoadError(error: String?) {
        AppLogger.warn("zhangsan", "onLoadError")
        // Marked finished even on failure, the same as in onLoadComplete, before the error is
        // logged.
        fragment.isLoadFinish = true
        val apmLogMap = HashMap<String, String>()
        apmLogMap["function"] = "onLoadError"
        apmLogMap["ua"] = AppInfo.getUserAgent()
        apmLogMap["fileName"] = "VideoEditFragment"
        apmLogMap["originalId"] = fragment.originalId ?: ""
        apmLogMap["error"] = error ?: ""
        ClientLogger.sendClientLog(apmLogMap)
    }

    override fun onComposite(progress: Int) {
        AppLogger.warn("zhangsan", "onComposite nProgress = $progress")
    }

    override fun onCompositeError(error: String) {
        AppLogger.warn("zhangsan", "onCompositeError")
        // The UI reaction is only posted, so the logging below runs at once on the callback thread
        // without waiting for it.
        MainThreadUtils.post(OnCompositeErrorRunnable(this))
        val apmLogMap = HashMap<String, String>()
        apmLogMap["function"] = "onCompositeError"
        apmLogMap["ua"] = AppInfo.getUserAgent()
        apmLogMap["fileName"] = "VideoEditFragment"
        apmLogMap["originalId"] = fragment.originalId ?: ""
        apmLogMap["error"] = error
        ClientLogger.sendClientLog(apmLogMap)
        AppLogger.warn("zhangsan", "onCompositeError error = $error")
    }
}
