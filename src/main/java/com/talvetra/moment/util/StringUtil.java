package com.talvetra.moment.util;

import java.util.Random;

/**
 * String helpers of the media module.
 */
public class StringUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * Eight random lower-case letters and digits, used to tell thread names apart.
     */
    public static String getRandomString() {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
