// Stands in for Flexbox's FlexDirection (com.google.android:flexbox for the support library is not served).
package com.google.android.flexbox;

public class FlexDirection {
    public static final int ROW = 0;
}
