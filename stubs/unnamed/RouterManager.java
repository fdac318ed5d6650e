// Stand-in for the page router (not served): pages are opened by intents.
package unnamed;

public class RouterManager {
    public static void install(RouterConfig routerConfig) {
    }
}
