/*
 * Builds ids from a random 7-character prefix chosen once per process, a hyphen and a counter that
 * starts at 0. Ids are therefore unique within one run, and nextId is synchronized to keep the
 * counter consistent.
 */
package unnamed;

import java.util.Random;

public abstract class IdGenerator {
    private static Random random = new Random();
    /**
     * The digits appear twice among the 72 characters, so each digit is picked twice as often as
     * each letter.
     */
    private static char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static String prefix = randomString(7) + "-";

    private static long sequence = 0;

    public static synchronized String nextId() {
        return prefix + Long.toString(sequence++);
    }

    public static String randomString(int length) {
        // Returns null for a length below 1.
        if (length < 1) return null;

        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = ALPHABET[random.nextInt(ALPHABET.length)];
        }
        return new String(randBuffer);
    }
}
