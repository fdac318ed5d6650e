package unnamed;

/**
 * Which build of the native CV libraries is shipped: the combined WelnoTecBase library, or the
 * separate mmcv libraries (the default).
 */
public class LibConfig {
    private static boolean sWelnoTecBaseEnabled = false;

    public static boolean isWelnoTecBaseEnabled() {
        return sWelnoTecBaseEnabled;
    }
}
