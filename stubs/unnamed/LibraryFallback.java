// Stands in for the native library loader that unpacks libraries from the installed package.
package unnamed;

import android.content.Context;
import android.util.Log;

public class LibraryFallback {

    /**
     * Loads the library from the system path; a library that is not there is logged, not thrown,
     * since the host supplies its own stand-in for the native side.
     */
    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryFallback", "not loaded: " + name);
        }
    }
}
