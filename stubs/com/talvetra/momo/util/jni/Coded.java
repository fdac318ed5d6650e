// Stand-in for the native crypto engine Coded: the same work done in Java (javax.crypto).
package com.talvetra.momo.util.jni;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * aesEncode/aesDecode: AES-128-CBC/PKCS5 under SHA-256(key)[0..16], a random IV before the cipher text.
 * clientSecretGen: ECDH P-256 of a fresh key pair against the server key; the secret is
 * SHA-256(shared)[0..24] and the public output the fresh key's X.509 form. sign: HMAC-SHA256, hex.
 */
public class Coded {

    /** The server's P-256 public key (X.509); the stand-in servers hold its private half. */
    private static final String SERVER_PK = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAECQGeZPV8EWPxF3l6qIeS0zNgaiZ4o/XwUd3wIEVXIPEQPVGzx+YU2gn+PzCTNiFmeREHJ6q2Z+d4c9lFpeXW3g==";
    private static final int PUBLIC_KEY_LENGTH = 91;

    private static final Coded instance = new Coded();
    private final SecureRandom random = new SecureRandom();

    public static Coded getInstance() {
        return instance;
    }

    /** mode 1: encrypt bound, 2: decrypt bound, 6: public key size. */
    public int computeOutputLength(int len, int mode) {
        if (mode == 1) return len + 32;
        if (mode == 6) return PUBLIC_KEY_LENGTH;
        return len;
    }

    public int aesEncode(byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        if (inLen <= 0) return 0;
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key, keyLen), new IvParameterSpec(iv));
            System.arraycopy(iv, 0, out, 0, 16);
            return 16 + cipher.doFinal(in, 0, inLen, out, 16);
        } catch (Exception e) {
            return -1;
        }
    }

    public int aesDecode(byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
        if (inLen <= 0) return 0;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key, keyLen), new IvParameterSpec(in, 0, 16));
            byte[] plain = cipher.doFinal(in, 16, inLen - 16);
            System.arraycopy(plain, 0, out, 0, plain.length);
            return plain.length;
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] getServerPK(int ver, int scenario) {
        return android.util.Base64.decode(SERVER_PK, android.util.Base64.NO_WRAP);
    }

    /** Fills secretOut (24 bytes) and pubOut; returns the public key length, or -1. */
    public int clientSecretGen(byte[] secretOut, byte[] serverPk, int pkLen, byte[] pubOut) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), random);
            KeyPair pair = generator.generateKeyPair();
            PublicKey server = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Arrays.copyOf(serverPk, pkLen)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(server, true);
            byte[] secret = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
            System.arraycopy(secret, 0, secretOut, 0, secretOut.length);
            byte[] pub = pair.getPublic().getEncoded();
            System.arraycopy(pub, 0, pubOut, 0, pub.length);
            return pub.length;
        } catch (Exception e) {
            return -1;
        }
    }

    public String sign(byte[] body, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(body)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(byte[] key, int keyLen) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(key, 0, keyLen);
        return new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
    }
}
