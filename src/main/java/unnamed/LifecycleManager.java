/*
 * Tracks the dialogs, popups, handlers, other objects and end listeners of one screen. It holds
 * them all through WeakReferenceKey, so registering does not keep them alive and removal matches
 * by identity. end() notifies and clears the listeners, dismisses what is still showing, drops
 * handler messages and empties every set.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.widget.PopupWindow;

import java.util.HashSet;

public class LifecycleManager {
    static final String TAG = "tj";

    HashSet<WeakReferenceKey<Dialog>> dialogs = new HashSet<>();
    HashSet<WeakReferenceKey<PopupWindow>> popupWindows = new HashSet<>();
    HashSet<WeakReferenceKey<Handler>> handlers = new HashSet<>();
    HashSet<WeakReferenceKey<TrackedObject>> trackedObjects = new HashSet<>();
    HashSet<WeakReferenceKey<LifeEndListener>> listeners = new HashSet<>();

    public synchronized void register(LifeEndListener listener) {
        listeners.add(new WeakReferenceKey<>(listener));
    }

    /**
     * Called by the provider when its screen ends: listeners are told, dialogs and popups still
     * showing are dismissed and handlers drop their pending messages.
     */
    public void end() {
        HashSet<WeakReferenceKey<LifeEndListener>> ended;
        synchronized (this) {
            // Listeners are copied and the set is cleared under the lock, then called outside it,
            // so a listener that registers during onLifeEnd adds to the new set instead of the one
            // being walked.
            ended = new HashSet<>(listeners);
            listeners.clear();
        }
        for (WeakReferenceKey<LifeEndListener> key : ended) {
            if (key.get() != null) key.get().onLifeEnd();
        }
        // Walks a copy so that removeDialog, if called during a dismiss, does not change the set
        // being iterated.
        for (WeakReferenceKey<Dialog> key : new HashSet<>(dialogs)) {
            if (key.get() != null && key.get().isShowing()) key.get().dismiss();
        }
        for (WeakReferenceKey<PopupWindow> key : popupWindows) {
            if (key.get() != null && key.get().isShowing()) key.get().dismiss();
        }
        for (WeakReferenceKey<Handler> key : handlers) {
            if (key.get() != null) key.get().removeCallbacksAndMessages(null);
        }
        dialogs.clear();
        popupWindows.clear();
        handlers.clear();
        trackedObjects.clear();
    }

    public void addDialog(Dialog dialog) {
        dialogs.add(new WeakReferenceKey<>(dialog));
    }

    public void addTrackedObject(TrackedObject ob) {
        trackedObjects.add(new WeakReferenceKey<>(ob));
    }

    public void removeDialog(Dialog dialog) {
        dialogs.remove(new WeakReferenceKey<>(dialog));
    }
}
