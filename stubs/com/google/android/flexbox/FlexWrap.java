// Stands in for Flexbox's FlexWrap (com.google.android:flexbox for the support library is not served).
package com.google.android.flexbox;

public class FlexWrap {
    public static final int NOWRAP = 0;
    public static final int WRAP = 1;
}
