/*
 * Shows and hides the soft keyboard through the activity's InputMethodManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            hideKeyboard(activity, focusView.getWindowToken());
        }
    }

    public static void hideKeyboard(Activity activity, IBinder token) {
        hideKeyboard(activity, token, null);
    }

    public static void hideKeyboard(Activity activity, IBinder token, ResultReceiver resultReceiver) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was shown; the receiver may be null when no result
        // is wanted.
        imm.hideSoftInputFromWindow(token, 0, resultReceiver);
    }

    public static void showKeyboard(Activity activity, View view) {
        // The view is made focusable and focused first because showSoftInput acts on the focused
        // view. SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, null);
    }

}
