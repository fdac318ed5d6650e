/*
 * Font lookup stub: both methods return null for every family name.
 */
package unnamed;

import android.graphics.Typeface;

public class FontProvider {

    public Typeface getTypeface(String fontFamilyName) {
        return null;
    }

    public String getFontPath(String fontFamilyName) {
        return null;
    }
}
