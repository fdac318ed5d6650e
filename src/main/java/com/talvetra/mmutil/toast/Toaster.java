package com.talvetra.mmutil.toast;

import android.widget.Toast;

import com.talvetra.mmutil.app.AppContext;
import com.talvetra.mmutil.task.MomoMainThreadExecutor;

/**
 * Holds one Toast and reuses it, so repeated messages replace each other instead of queueing.
 */
public class Toaster {
    private static Toaster shared;
    protected Toast toast;

    protected void makeNewToast() {
        toast = Toast.makeText(AppContext.getContext(), "", Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * popupFromNowOn builds a new toast for this message instead of updating the held one.
     */
    public void showMsg(String msg, boolean popupFromNowOn, int duration) {
        if (popupFromNowOn || toast == null) {
            makeNewToast();
        }
        toast.setText(msg);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Shows on the main thread, updating the toast already on screen.
     */
    public static void show(String msg) {
        post(msg, false);
    }

    /**
     * Shows on the main thread in a new toast.
     */
    public static void showInvalidate(String msg) {
        post(msg, true);
    }

    private static void post(final String msg, final boolean popupFromNowOn) {
        MomoMainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (shared == null) {
                    shared = MToaster.getInstance();
                }
                shared.showMsg(msg, popupFromNowOn, Toast.LENGTH_SHORT);
            }
        });
    }
}
