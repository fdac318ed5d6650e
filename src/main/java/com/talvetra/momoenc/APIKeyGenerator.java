/*
 * Produces one client key set per instance from the server public key. init calls the native Coded
 * library to fill a 24-byte shared secret and a client public key, and stores both as Base64 text.
 * The getters then derive a short hash and an encrypted AES key from these values. init must run
 * before the getters, or they return null or an empty hash.
 */
package com.talvetra.momoenc;

import com.talvetra.mmutil.Base64;
import com.talvetra.mmutil.StringUtils;
import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.momo.util.jni.Coded;
import com.talvetra.momoenc.util.LuaApiUtil;

public class APIKeyGenerator {


    private int serverPublicKeyVersion;
    private final int SHARED_SECRET_LENGTH = 24;
    private String sharedSecret;
    private String l_publicKey = null;

    public APIKeyGenerator() {

    }

    public void init() {
        serverPublicKeyVersion = LuaApiUtil.getInstance().getServerPkVersion();
        byte[] secret = new byte[SHARED_SECRET_LENGTH];

        // The buffer for the client public key is sized by computeOutputLength. clientSecretGen
        // then fills this buffer and secret in place.
        byte[] privateKeyReadable = new byte[Coded.getInstance().computeOutputLength(0, 6)];

        byte[] key = LuaApiUtil.getInstance().getServerPk();
        Coded.getInstance().clientSecretGen(secret, key, key.length, privateKeyReadable);
        try {
            sharedSecret = Base64.encode(secret);
            l_publicKey = Base64.encode(privateKeyReadable);
        } catch (Exception e) {
            Log4Android.getInstance().e(e);
        }
    }

    /**
     * Decoding and re-encoding the given Base64 secret rejects malformed input before the text is
     * passed to LuaApiUtil.encrypt. A decode failure, an empty result or an encryption error all
     * return "" instead of throwing.
     */
    public String getAesKey(String sharedSecretin) {
        byte[] secretTwice = null;
        try {
            secretTwice = Base64.decode(sharedSecretin.getBytes());
        } catch (Exception e) {
            return "";
        }
        if (secretTwice == null || secretTwice.length <= 0) {
            return "";
        }
        String encryptAesKey = "";
        try {
            String ss = Base64.encode(secretTwice);
            encryptAesKey = LuaApiUtil.getInstance().encrypt(ss);
            Log4Android.getInstance().d("@@@@@@@@@@@@ APIKeyGenerator getAesKey");
        } catch (Exception e) {
            Log4Android.getInstance().e(e);
            return "";
        }
        return encryptAesKey;
    }

    /**
     * 加密用的PublicKey
     *
     * @return PublicKey
     */
    public String getLPublicKey() {
        return l_publicKey;
    }

    public int getServerPublicKeyVersion() {
        return serverPublicKeyVersion;
    }

    /**
     * The key's short id is the first 8 characters of the MD5 string of the Base64 public key. It
     * is used as X-KV and tracked by APIExchangeHelper, and is "" when init produced no key.
     */
    public String getLHash() {
        if (StringUtils.isEmpty(l_publicKey)) {
            return "";
        }
        return StringUtils.md5(l_publicKey).substring(0, 8);
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

}
