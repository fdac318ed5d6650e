// Stands in for the crash-report service's "report a caught throwable" call.
package unnamed;

import android.util.Log;

public class mp {

    public static void a(Throwable t) {
        Log.e("mp", "caught", t);
    }
}
