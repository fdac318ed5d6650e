package unnamed;

/**
 * The session id the IM login sends for the user's token.
 */
public class rk {

    public static String a(String token) {
        return token == null ? "" : token;
    }
}
