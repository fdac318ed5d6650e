package unnamed;

/**
 * The session id the IM login sends for the user's token.
 */
public class ImSessionId {

    public static String fromToken(String token) {
        return token == null ? "" : token;
    }
}
