package unnamed;

import android.content.Context;

import com.talvetra.mmutil.app.AppContext;

/**
 * The application context, for the IM classes.
 */
public class ImContext {

    private static final ImContext instance = new ImContext();

    public static ImContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return AppContext.getContext();
    }
}
