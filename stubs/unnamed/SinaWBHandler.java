// Stand-in for the Weibo sign-in and share handler (Weibo SDK not served): the device's Weibo account approves every request.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.talvetra.molive.share.PlatformType;

import java.util.Collections;
import java.util.UUID;

public class SinaWBHandler extends ShareHandler {

    /**
     * Signs in as the Weibo account of this device, made on the first sign-in.
     */
    @Override
    public void share(Activity activity, ShareListener listener) {
        SharedPreferences store = activity.getSharedPreferences("weibo_standin_account", Context.MODE_PRIVATE);
        String token = store.getString("access_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("access_token", token).apply();
        }
        listener.onComplete(PlatformType.SINA_WB, Collections.singletonMap("access_token", token));
    }

    @Override
    public void shareMedia(Activity activity, ShareMedia media, ShareStatusListener listener) {
        listener.onComplete(PlatformType.SINA_WB);
    }

    /**
     * Shares complete at once, so a returning intent carries no result.
     */
    public void handleWeiboResponse(Intent intent, WbShareCallback callback) {
    }
}
