package tv.danmaku.ijk.media.logManger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the active network is WiFi, for the player's pull logs.
 */
public class NetUtil {
    private Context mContext;

    public NetUtil(Context context) {
        mContext = context;
    }

    /**
     * False after release, without a context, or when no network is active.
     */
    public boolean isWifi() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void release() {
        mContext = null;
    }
}
