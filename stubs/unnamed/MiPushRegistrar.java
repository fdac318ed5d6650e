// Stand-in for the MiPush registration (not served): no push service exists, so nothing registers.
package unnamed;

import android.content.Context;

public class MiPushRegistrar {

    public static void register(Context context, String appId, String appKey) {
        if (PushInitializer.callback != null) {
            PushInitializer.callback.onLog("push service unavailable, " + appId + " not registered");
        }
    }
}
