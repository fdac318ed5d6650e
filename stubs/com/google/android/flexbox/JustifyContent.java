// Stands in for Flexbox's JustifyContent (com.google.android:flexbox for the support library is not served).
package com.google.android.flexbox;

public class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int SPACE_AROUND = 4;
}
