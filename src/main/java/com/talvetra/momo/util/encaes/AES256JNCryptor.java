package com.talvetra.momo.util.encaes;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES-256-CBC. Output: 8-byte salt, 16-byte IV, cipher text; the key is
 * PBKDF2-HMAC-SHA1(password, salt, 10000 rounds).
 */
public class AES256JNCryptor {

    private static final int SALT = 8;
    private static final int IV = 16;
    private final SecureRandom random = new SecureRandom();

    public byte[] encryptData(byte[] plaintext, char[] password) throws CryptorException {
        byte[] head = new byte[SALT + IV];
        random.nextBytes(head);
        byte[] body = run(Cipher.ENCRYPT_MODE, head, password, plaintext, 0, plaintext.length);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    public byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException {
        if (ciphertext == null || ciphertext.length < SALT + IV) {
            throw new CryptorException("data too short", null);
        }
        return run(Cipher.DECRYPT_MODE, ciphertext, password, ciphertext, SALT + IV, ciphertext.length - SALT - IV);
    }

    private byte[] run(int mode, byte[] head, char[] password, byte[] data, int off, int len) {
        try {
            byte[] salt = new byte[SALT];
            System.arraycopy(head, 0, salt, 0, SALT);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password, salt, 10000, 256)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(head, SALT, IV));
            return cipher.doFinal(data, off, len);
        } catch (Exception e) {
            throw new CryptorException("AES failed", e);
        }
    }
}
