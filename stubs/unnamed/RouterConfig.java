// Stand-in for the page router's configuration (not served): the context the router runs in.
package unnamed;

import android.content.Context;

public class RouterConfig {
    public RouterConfig(Context context) {
    }
}
