/*
 * Routes publish requests from IntentRouter to LocalVideoPublishActivity through a process-wide
 * singleton. registerNavigator must run before routing is needed. It installs a listener that
 * turns either a Bundle or an Intent into a launch of that activity, with just_start_activity_code
 * set to true.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.talvetra.molive.kuso.gui.videopublish.ui.LocalVideoPublishActivity

class PublishLauncher private constructor() {

    fun registerNavigator() {
        IntentRouter.getInstance().setListener(object : IntentRouter.Listener {
            override fun onBundle(context: Context?, bundle: Bundle?) {
                if (context != null) {
                    val intent = Intent(context, LocalVideoPublishActivity::class.java)
                    // A null bundle with a non-null context throws here.
                    intent.putExtras(bundle!!)
                    intent.putExtra("just_start_activity_code", true)
                    context.startActivity(intent)
                }
            }

            override fun onIntent(context: Context?, intent: Intent?) {
                if (context != null && intent != null) {
                    // The caller's intent is retargeted in place and keeps its existing extras.
                    intent.setClass(context, LocalVideoPublishActivity::class.java)
                    intent.putExtra("just_start_activity_code", true)
                    context.startActivity(intent)
                }
            }
        })
    }

    private object PublishLauncherHolder {
        val holder = PublishLauncher()
    }

    companion object {
        val instance: PublishLauncher = PublishLauncherHolder.holder
    }
}
