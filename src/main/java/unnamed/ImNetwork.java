package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvetra.mmutil.NetUtils;

/**
 * Whether a network is connected, for the IM classes.
 */
public class ImNetwork {

    public static boolean isNetworkAvailable() {
        return NetUtils.isNetworkAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
