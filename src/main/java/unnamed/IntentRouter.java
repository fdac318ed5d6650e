/*
 * Forwards Intents and Bundles to a single registered Listener. The router is a process-wide
 * singleton created lazily by the holder-class idiom. With no listener set, dispatch calls are
 * dropped. setListener replaces any earlier listener, and passing null turns forwarding off.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentRouter {

    private Listener listener;

    private IntentRouter() { }

    private static class SingletonHolder {
        private static final IntentRouter INSTANCE = new IntentRouter();
    }

    public static final IntentRouter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void dispatch(Context context, Bundle bundle) {
        if (listener != null) listener.onBundle(context, bundle);
    }

    public void dispatch(Context context, Intent intent) {
        if (listener != null) listener.onIntent(context, intent);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static interface Listener {
        void onIntent(Context context, Intent intent);

        void onBundle(Context context, Bundle bundle);
    }
}
