// Stand-in for the page router (not served): keeps its configuration; pages are opened by intents.
package unnamed;

public class RouterManager {
    static RouterConfig config;

    public static void install(RouterConfig routerConfig) {
        config = routerConfig;
    }
}
