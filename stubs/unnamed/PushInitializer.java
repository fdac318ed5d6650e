// Stand-in for the push SDK's logger set-up (not served): keeps the callback for the registrar's messages.
package unnamed;

import android.content.Context;

public class PushInitializer {
    static LogCallback callback;

    public static void init(Context context, LogCallback logCallback) {
        callback = logCallback;
    }
}
