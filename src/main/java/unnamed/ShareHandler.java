/*
 * Base class for per-platform share handlers. Every method here is a no-op or returns a fixed
 * default, so subclasses override only what their platform needs. ShareManager calls setup before
 * share or shareMedia and forwards activity results to each handler it has cached.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class ShareHandler {

    /**
     * Defaults to true; a subclass can report its platform as unavailable.
     */
    public boolean isAvailable() {
        return true;
    }

    public void setup(Activity activity, SharePlatformRegistry.SharePlatform platform) {

    }

    public void share(Activity activity, ShareListener listener) {

    }

    public void shareMedia(Activity activity, ShareMedia media, ShareStatusListener listener) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The WeChat API and response handler; null for other platforms.
     */
    public IWXAPI getWxApi() {
        return null;
    }

    public IWXAPIEventHandler getEventHandler() {
        return null;
    }


}
