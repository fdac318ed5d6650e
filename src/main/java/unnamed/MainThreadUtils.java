/*
 * Queues a Runnable on the main looper, building a new Handler on each call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {


    public static void post(Runnable runnable){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
