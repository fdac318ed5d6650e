package unnamed;

import com.talvetra.mmutil.toast.Toaster;

/**
 * The app's toasts: a text or a string resource, shown through Toaster on the main thread.
 */
public class ToastUtils {

    public static void show(String msg) {
        Toaster.show(msg);
    }

    public static void show(int resId) {
        show(AppInfo.getString(resId));
    }
}
