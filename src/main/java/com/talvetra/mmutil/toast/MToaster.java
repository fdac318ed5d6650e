/*
 * Shows messages through a toast that sits centred on screen unless placed otherwise, built per
 * instance by makeNewToast. showMsg can swap in a new toast that keeps the old placement,
 * stretches short messages longer than nine characters to long display, and passes the shown toast
 * to the VdsAgent hook.
 */
package com.talvetra.mmutil.toast;

import android.view.Gravity;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class MToaster extends Toaster {

    @Override
    protected void makeNewToast() {
        super.makeNewToast();
        toast.setGravity(Gravity.CENTER, -1, 0);
    }

    /**
     * Each call builds a new instance rather than a shared one and creates its toast before
     * returning, so the caller can show a message at once.
     */
    public static MToaster getInstance() {
        MToaster r = new MToaster();
        r.makeNewToast();
        return r;
    }

    public static MToaster getInstance(int gravity, int xOffset, int yOffset) {
        MToaster toaster = getInstance();
        toaster.setGravity(gravity, xOffset, yOffset);

        return toaster;
    }

    @Override
    public void showMsg(String msg, boolean popupFromNowOn, int duration) {
        // Replaces the held toast with a new one before the text is set.
        // The new toast keeps the placement of the one it replaces.
        if (popupFromNowOn) {
            Toast old = toast;
            makeNewToast();
            if (old != null) {
                toast.setGravity(old.getGravity(), old.getXOffset(), old.getYOffset());
            }
        }

        toast.setText(msg);
        // Duration 0 is Toast.LENGTH_SHORT; for example "Saved your file" (15 characters) at
        // duration 0 is shown long, while a 9-character text keeps its short duration.
        if (msg != null && msg.length() > 9 && duration == 0) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(duration);
        }
        Toast shown = toast;
        shown.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(shown);
        }
    }
}
