/*
 * Holds the key material for one auth exchange. The constructor loads the auth script and takes
 * its public key as hRPublicKey. It then derives hSecret from a separate key pair against that
 * key, and generates the main pair whose Base64 forms become privateKey and l_publicKey. When
 * setRpublicKey later supplies the peer key and salt, a shared secret is computed from priKey, run
 * through the script with the salt, and stored as secret, which also sets isAuthed. Errors are
 * caught and leave null or empty values instead of throwing.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.molive.im.BaseKeyHolder;
import com.talvetra.molive.impb.log.Logger;
import com.talvetra.momo.util.jni.Base64;
import com.talvetra.momo.util.jni.Codec;

import unnamed.AuthScriptManager;
import unnamed.HashUtils;

public class KeyHolderv2  extends BaseKeyHolder {
    private  Logger log = new Logger(getClass().getSimpleName());

    /**
     * 0x80 is 128 bits, so _bytes is 16 and _numDigits is 2. The key buffers are 17 bytes and the
     * raw secret is 16.
     */
    private static int _bits = 0x80;
    private static int _bytes = _bits/8;
    private static int _numDigits = _bytes/8;
    private byte[] priKey;
    private byte[] pubKey;
    private String privateKey = null;
    private String l_publicKey = null;
    private String r_pubicKey = null;
    private String secret = null;
    private String upPKey = null;
    private boolean isAuthed = false;

    public String authStr = "";


    private String fallBackStr = null;

    public KeyHolderv2() {
        AuthScriptManager.getInstance().init();
        // This must come before genHSecret, which uses hRPublicKey as its partner key. The field
        // initialisers declared further down run before this constructor body, so their empty
        // defaults do not overwrite it.
        hRPublicKey = AuthScriptManager.getInstance().getPublicKey();
        authStr = "hRPublicKey = " + hRPublicKey;
        genHSecret();
        this.init();
    }

    @Override
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public void setLpublicKey(String l_publicKey) {
        this.l_publicKey = l_publicKey;
    }


    @Override
    public void setRpublicKey(String r_pubicKey , String salt) {
        this.r_pubicKey = r_pubicKey;
        // The secret is derived from priKey made in init. isAuthed becomes true only when getSecret
        // returns a non-empty string.
        secret = getSecret(priKey , r_pubicKey , salt);
        isAuthed = secret != null && !secret.isEmpty();
    }

    @Override
    public boolean isAuthed() {
        return isAuthed;
    }

    @Override
    public void resetIsAuthed() {
        isAuthed = false;
    }

    @Override
    public String getPrivateKey() {
        return privateKey;
    }

    @Override
    public String getLpublicKey() {
        return l_publicKey;
    }

    @Override
    public String getRpublicKey() {
        return r_pubicKey;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    private void init() {
        isAuthed = false;
        priKey = new byte[_bytes + 1];
        pubKey = new byte[_bytes + 1];
        if(true == Codec.generate(pubKey , priKey)){
            try {
                privateKey = Base64.encode(priKey);
                l_publicKey = Base64.encode(pubKey);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Gives an empty string on a decode, Codec or script failure, which keeps isAuthed false in
     * setRpublicKey.
     */
    protected String getSecret(byte[] precalPriKey, String partnerPubKey_base64, String salt) {
        byte[] raw_secret = sharedSecretForPublicKeyBase64(precalPriKey, partnerPubKey_base64);
        if (raw_secret != null && raw_secret.length > 0) {
            try {
                String s = new String(Base64.encode(raw_secret));
                s = AuthScriptManager.getInstance().computeSecret(s,salt);
                return s;
            } catch (Exception e) {
            }
        }
        return "";
    }


    @Override
    public int getScriptVersion() {
        // A zero or negative script version is reported as 0; for example, -1 gives 0.
        int version = AuthScriptManager.getInstance().getScriptVersion();
        return  version <= 0 ? 0 : version;
    }

    /**
     * Returns null if decoding throws, which includes a null key string, or if Codec.secret
     * returns 0. Otherwise it returns the 16-byte raw secret.
     */
    public byte[]  sharedSecretForPublicKeyBase64(byte[] precalPriKey, String partnerPubKey_base64) {
        byte[] bytes;
        try
        {
            bytes = Base64.decode(partnerPubKey_base64.getBytes());
        }
        catch (Exception e)
        {
            return null;
        }
        byte[] raw_secret = new byte[_bytes];
        if (Codec.secret(bytes, precalPriKey, raw_secret, _numDigits) == 0) {
            return null;
        }
        return raw_secret;
    }


    @Override
    public void onServiceDestroy() {
        r_pubicKey = null;
        l_publicKey = null;
        privateKey = null;
    }


    private String hRPublicKey = "";
    private  String hPublicKey = "";
    private  String hSecret = "";

    @Override
    public void setFallBackStr(String fallBackStr) {
        this.fallBackStr = fallBackStr;
    }

    @Override
    public String getFallBackStr() {
        return fallBackStr;
    }

    @Override
    public String getHPublicKey() {
        return hPublicKey;
    }

    @Override
    public String getHSecret() {
        return hSecret;
    }

    /**
     * Works on its own local key pair, not on priKey and pubKey. An exception inside the try
     * leaves hSecret empty, though hPublicKey may already be set by then.
     */
    protected void genHSecret() {
        byte[] priKey = new byte[_bytes + 1];
        byte[] pubKey = new byte[_bytes + 1];
        String localPrivateKey = "";
        if(true == Codec.generate(pubKey , priKey)){
            try {
                localPrivateKey = Base64.encode(priKey);
                hPublicKey = Base64.encode(pubKey);
                authStr += ",\n hPublicKey = " + hPublicKey;
                byte[] raw_secret = sharedSecretForPublicKeyBase64( priKey , hRPublicKey);
                String s = new String(Base64.encode(raw_secret));
                s = HashUtils.hash(s);
                hSecret = s;
            } catch (Exception e) {
            }

        }
    }
}
