// Stand-in for the native Codec: start-up hook and a small Diffie-Hellman done in Java.
package com.talvetra.momo.util.jni;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Codec {

    private static final BigInteger P = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.valueOf(159));
    private static final BigInteger G = BigInteger.valueOf(5);

    /** Native start-up hook; nothing to prepare here. */
    public static void aaa() {
    }

    /** Fresh pair: pri random below P, pub = G^pri mod P; both big-endian into their buffers. */
    public static boolean generate(byte[] pub, byte[] pri) {
        BigInteger x = new BigInteger(127, new SecureRandom()).add(BigInteger.ONE);
        put(x, pri);
        put(G.modPow(x, P), pub);
        return true;
    }

    /** out = pub^pri mod P; returns 1, or 0 when the partner key is out of range. */
    public static int secret(byte[] pub, byte[] pri, byte[] out, int digits) {
        BigInteger y = new BigInteger(1, pub);
        if (y.signum() == 0 || y.compareTo(P) >= 0) return 0;
        put(y.modPow(new BigInteger(1, pri), P), out);
        return 1;
    }

    private static void put(BigInteger v, byte[] buf) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, buf.length);
        java.util.Arrays.fill(buf, (byte) 0);
        System.arraycopy(b, b.length - n, buf, buf.length - n, n);
    }
}
