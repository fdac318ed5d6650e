package unnamed;

/**
 * Text matching of the search and notification lists.
 */
public class StringUtils2 {

    /**
     * False when either side is null.
     */
    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        if (text == null || part == null) {
            return false;
        }
        String t = text.toString();
        String p = part.toString();
        return ignoreCase ? t.toLowerCase().contains(p.toLowerCase()) : t.contains(p);
    }

    public static boolean contains(CharSequence text, CharSequence part) {
        return contains(text, part, false);
    }

    /**
     * Strips leading and trailing whitespace.
     */
    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }
}
