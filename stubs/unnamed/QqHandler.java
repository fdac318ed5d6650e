// Stand-in for the QQ/QZone share handler (QQ SDK not served): shares complete at once as the QQ app would; QQ sign-in is not offered.
package unnamed;

import android.app.Activity;

import com.talvetra.molive.share.PlatformType;

public class QqHandler extends ShareHandler {
    private PlatformType platformType = PlatformType.QQ;

    @Override
    public void setup(Activity activity, SharePlatformRegistry.SharePlatform platform) {
        platformType = ((SharePlatformRegistry.QqPlatform) platform).getPlatformType();
    }

    @Override
    public void share(Activity activity, ShareListener listener) {
        listener.onError(platformType, "QQ未安装");
    }

    @Override
    public void shareMedia(Activity activity, ShareMedia media, ShareStatusListener listener) {
        listener.onComplete(platformType);
    }
}
