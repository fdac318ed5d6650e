package unnamed;

/**
 * Hash of the v2 key exchange.
 */
public class HashUtils {

    public static String hash(String s) {
        return StringUtils3.hash(s);
    }
}
