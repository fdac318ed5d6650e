/*
 * Logging entry points that take a tag and a message; every method body is empty, so calls have no
 * effect.
 */
package unnamed;

public class AppLogger {

    public static void debug(String tag, String msg) {
    }

    public static void error(String tag, String msg, Object... t) {
    }

    public static void info(String tag, String msg) {
    }

    public static void warn(String tag, String msg) {
    }

}
