/*
 * Routes share requests to one cached handler per platform type. getHandler creates the handler on
 * first use. share and shareMedia configure it with the activity and the registry's platform
 * settings before delegating, and onActivityResult passes results on to every handler created so
 * far.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.molive.share.PlatformType;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {

    //////////////////////////////////////////////////////////////////////////////
    // Singleton
    //////////////////////////////////////////////////////////////////////////////
    private static ShareManager instance = null;

    /**
     * The instance is created on the first call, without locking.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }


    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////

    private final Map<PlatformType, ShareHandler> handlers = new HashMap<PlatformType, ShareHandler>();

    //////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    //////////////////////////////////////////////////////////////////////////////

    private ShareManager() {

    }

    //////////////////////////////////////////////////////////////////////////////
    // Others
    //////////////////////////////////////////////////////////////////////////////

    public ShareHandler getHandler(PlatformType platformType) {
        // Each platform type gets its own instance, even when two types share a handler class, so
        // the two variants never share handler state.
        if (handlers.get(platformType) == null) {
            switch (platformType) {
                case WEIXIN:
                    handlers.put(platformType, new WeixinHandler());
                    break;
                case WEIXIN_CIRCLE:
                    handlers.put(platformType, new WeixinHandler());
                    break;
                case QQ:
                    handlers.put(platformType, new QqHandler());
                    break;
                case QZONE:
                    handlers.put(platformType, new QqHandler());
                    break;
                case SINA_WB:
                    handlers.put(platformType, new SinaWBHandler());
                    break;
                // Unlisted types store nothing, so this method returns null and the share calls
                // below then throw NullPointerException.
                default:
                    //Nothing;
            }
        }
        return handlers.get(platformType);
    }

    public void share(Activity activity, PlatformType platformType, ShareListener listener) {

        ShareHandler shareHandler = getHandler(platformType);
        // setup runs on every share so the handler sees the current activity and the platform's
        // current app ID.
        shareHandler.setup(activity, SharePlatformRegistry.getPlatform(platformType));
        shareHandler.share(activity, listener);

    }

    public void shareMedia(Activity activity, PlatformType platformType, ShareMedia shareMedia, ShareStatusListener listener) {

        ShareHandler shareHandler = getHandler(platformType);
        shareHandler.setup(activity, SharePlatformRegistry.getPlatform(platformType));
        shareHandler.shareMedia(activity, shareMedia, listener);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handlers already created get results; this loop never creates one for a platform
        // that has not been used.
        for (Map.Entry<PlatformType, ShareHandler> platformShareHandler : handlers.entrySet()) {

            platformShareHandler.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }


}
