/*
 * Wraps the native Coded library for a client-side key exchange and AES message coding.
 * Construction generates a shared secret and a client public key from the server key held by
 * LuaImjUtils and keeps both as Base64 strings. getAesKey re-encodes server data and passes it to
 * LuaImjUtils.encrypt. encryptMessage and decryptMessage run AES with a key supplied by the caller
 * and trim the native output to the reported length.
 */
package com.talvetra.molive.impb.util;

import android.util.Log;

import com.talvetra.live.core.util.Log4Android;
import com.talvetra.momo.util.jni.Base64;
import com.talvetra.momo.util.jni.Coded;

import unnamed.StringUtils3;

public class IMJKeyGenerator {

    private String sharedSecret;
    private final int SHARED_SECRET_LENGTH = 24;
    private String l_publicKey = null;


    public IMJKeyGenerator(int mCharacter) {
        init(mCharacter);
    }


    private void init(int mCharacter) {
        // clientSecretGen fills both buffers; the secret is 24 bytes and the public key length
        // comes from the native library.
        byte[] sharedSecret = new byte[SHARED_SECRET_LENGTH];
        byte[] l_publicKey = new byte[computeOutputLength()];
        // LuaImjUtils.init must have run first, because serverPk is null until then and
        // serverPK.length would throw.
        byte[] serverPK = LuaImjUtils.getInstance().getServerPk();
        printHexString("serverPK", serverPK);

        clientSecretGen(sharedSecret, serverPK, serverPK.length, l_publicKey);

        try {
            // If encoding fails, the error is logged and the field keeps its previous value.
            this.sharedSecret = Base64.encode(sharedSecret);
            this.l_publicKey = Base64.encode(l_publicKey);
        } catch (Exception e) {
            Log4Android.getInstance().logError(e);
        }
        try {
            Log.d("pb", "devAPIKeyGenerator l_publicKey:" + this.l_publicKey + "    spk:" + Base64.encode(serverPK));
        } catch (Exception e) {
            Log4Android.getInstance().logError(e);
        }
    }

    public String getAesKey(String serverData) {
        byte[] serverKey = null;
        try {
            // A decode failure, or a null or empty result, makes this return an empty string
            // instead of throwing; the decoded bytes are Base64-encoded again before encryption.
            serverKey = Base64.decode(serverData.getBytes());
        } catch (Exception exception) {
            return "";
        }
        if (serverKey == null || serverKey.length <= 0) {
            return "";
        }
        try {
            String encodeStr = Base64.encode(serverKey);
            String r = LuaImjUtils.getInstance().encrypt(encodeStr);
            Log4Android.getInstance().logDebug("@@@@@@@@@@@@ IMJKeyGenerator getAesKey done");
            return r;
        } catch (Exception e) {
            return "";
        }
    }

    public String getLPublicKey() {
        return l_publicKey;
    }

    public String getLHash() {
        if (StringUtils3.isEmpty(l_publicKey)) return "";
        // Uses the first eight characters of the hash of the Base64 public key.
        return StringUtils3.hash(l_publicKey).substring(0, 8);
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public byte[] decryptMessage(byte[] messageSrc, byte[] key) {

        // The native code sizes the output buffer and returns the real length, and only the bytes
        // up to that length are copied into an array of exact size.
        byte bMessageDes[] = new byte[Coded.getInstance().computeOutputLength(messageSrc.length, 2)];

        int nLen = Coded.getInstance().aesDecode(messageSrc, messageSrc.length, key, key.length, bMessageDes);
        byte bDecryptedMessage[] = new byte[nLen];

        for (int i = 0; i < nLen; i++) {
            bDecryptedMessage[i] = bMessageDes[i];
        }
        return bDecryptedMessage;
    }

    public byte[] encryptMessage(byte[] messageData, byte[] key) {
        byte bencryptMessage[] = new byte[Coded.getInstance().computeOutputLength(messageData.length, 1)];

        // Same sizing and trimming as decryptMessage, with the encode mode passed to
        // computeOutputLength.
        int nLen = Coded.getInstance().aesEncode(messageData, messageData.length, key, key.length, bencryptMessage);

        byte bencryptedMessage[] = new byte[nLen];
        for (int i = 0; i < nLen; i++) {
            bencryptedMessage[i] = bencryptMessage[i];
        }
        return bencryptedMessage;
    }

    public byte[] getDefaultServerPK(int scenarioID, int serverKeyVersion) {
        return Coded.getInstance().getServerPK(scenarioID, serverKeyVersion);
    }

    public int computeOutputLength() {
        return Coded.getInstance().computeOutputLength(0, 6);
    }

    public int clientSecretGen(byte[] sharedSecret, byte[] serverPK, int ServerPkLen, byte[] publicKey) {
        return Coded.getInstance().clientSecretGen(sharedSecret, serverPK, ServerPkLen, publicKey);
    }

    public String printHexString(String tt, byte[] b) {
        if (b == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF makes the byte unsigned: -1 becomes 255 and gives "FF ", while 10
            // gives "a", which is padded and uppercased to "0A ".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase()).append(" ");
        }
        return sb.toString();
    }

}
