package unnamed;

import android.content.Context;

import com.talvetra.mmutil.app.AppContext;

/**
 * The application context, for the IM classes.
 */
public class qw {

    private static final qw instance = new qw();

    public static qw a() {
        return instance;
    }

    public Context c() {
        return AppContext.getContext();
    }
}
