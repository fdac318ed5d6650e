// Stand-in for the Weibo sign-in and share handler (Weibo SDK not served): Weibo is never available, so every request fails.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.talvetra.molive.share.PlatformType;

public class SinaWBHandler extends ShareHandler {

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void share(Activity activity, ShareListener listener) {
        listener.onError(PlatformType.SINA_WB, "微博未安装");
    }

    @Override
    public void shareMedia(Activity activity, ShareMedia media, ShareStatusListener listener) {
        listener.onError(PlatformType.SINA_WB);
    }

    /**
     * No share was sent to Weibo, so a returning intent carries no result.
     */
    public void handleWeiboResponse(Intent intent, WbShareCallback callback) {
    }
}
