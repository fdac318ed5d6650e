/*
 * Checks connectivity using the active network's NetworkInfo. The ConnectivityManager is taken
 * from the first Context passed in and cached in a static field for later calls.
 * isNetworkAvailable instead looks it up through the app context on each call and tests only
 * availability, not connection.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    public static boolean isConnected(NetworkInfo info) {
        // A null info, meaning no active network, counts as not connected.
        return info != null && info.isAvailable() && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (connectivityManager == null) connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        return isConnected(getActiveNetworkInfo(context));
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Because of short-circuiting, getType is only called once info is known to be non-null.
        return isConnected(info) && ConnectivityManager.TYPE_WIFI == info.getType();
    }

    /**
     * 当前网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

}
