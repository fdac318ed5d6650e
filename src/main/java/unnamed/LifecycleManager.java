package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.widget.PopupWindow;

import java.util.HashSet;

public class LifecycleManager {
    static final String TAG = "tj";

    /**
     * Entries are weak references, so registering an object does not keep it reachable.
     */
    HashSet<WeakReferenceKey<Dialog>> dialogs = new HashSet<>();
    HashSet<WeakReferenceKey<PopupWindow>> popupWindows = new HashSet<>();
    HashSet<WeakReferenceKey<Handler>> handlers = new HashSet<>();
    HashSet<WeakReferenceKey<TrackedObject>> trackedObjects = new HashSet<>();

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
