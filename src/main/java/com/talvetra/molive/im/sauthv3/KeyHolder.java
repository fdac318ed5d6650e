/*
 * Derives all the key material in the constructor. The Lua helper is initialised, and its server
 * public key version selects the IMJKeyGenerator. From that generator come the client public key,
 * the shared secret and, built from the shared secret, the AES key. The getters only return these
 * stored values.
 */
package com.talvetra.molive.im.sauthv3;

import com.talvetra.molive.im.BaseKeyHolder;
import com.talvetra.molive.impb.util.IMJKeyGenerator;
import com.talvetra.molive.impb.util.LuaImjUtils;

public class KeyHolder  extends BaseKeyHolder {

    public String shareSecret = null;
    public String aesKey = null;


    private String clientPublicKey = null;
    public int serverPublicKeyVersion = 3;//保持默认为3
    public KeyHolder () {
        LuaImjUtils.getInstance().init();
        serverPublicKeyVersion = LuaImjUtils.getInstance().getServerPkVersion();
        IMJKeyGenerator imjKeyGenerator = new IMJKeyGenerator(serverPublicKeyVersion);
        clientPublicKey = imjKeyGenerator.getLPublicKey();
        shareSecret = imjKeyGenerator.getSharedSecret();
        aesKey = imjKeyGenerator.getAesKey(shareSecret);
    }

    @Override
    public String getLpublicKey() {
        return getClientPubKey();
    }

    public int getServerPublicKeyVersion(){
        return serverPublicKeyVersion;
    }


    public String getClientPubKey() {
        return clientPublicKey;
    }

    public String getAesKey() {
        return aesKey;
    }

    @Override
    public int getScriptVersion() {
        int version = LuaImjUtils.getInstance().getScriptVersion();
        return version <= 0 ? 0 : version;
    }

    public void init() {

    }

    /**
     * Clears only the client public key, so getLpublicKey then returns null while shareSecret and
     * aesKey stay set.
     */
    @Override
    public void onServiceDestroy() {
        clientPublicKey = null;
    }
}
