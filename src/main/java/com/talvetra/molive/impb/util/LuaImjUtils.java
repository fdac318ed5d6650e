/*
 * Holds the key-exchange settings for the whole process in a lazily created singleton. init runs
 * once, fixes the script and server-key versions, and loads the built-in server public key from
 * Coded. encrypt wraps a string with characters taken from a hash.
 */
package com.talvetra.molive.impb.util;

import com.talvetra.momo.util.jni.Coded;

import unnamed.StringUtils3;

/**
 * 秘钥相关，脚本秘钥，数据加密后秘钥生产
 */
public class LuaImjUtils {
    private static LuaImjUtils instance;
    private int scriptVersion = LUA_VERSION_DEFAULT;
    private int serverPkVersion = LUA_SERVERKEY_DEFAULT;
    private boolean inited = false;
    private byte[] serverPk;
    public static final int SCENARIO = 5;

    public static final int LUA_VERSION_DEFAULT = 6;
    public static final int LUA_SERVERKEY_DEFAULT = 3;

    private LuaImjUtils() {

    }

    public synchronized void init() {
        // Later calls return at once, so serverPk is fetched only once.
        if (inited)
            return;
        inited = true;
        scriptVersion = 6;
        serverPkVersion = 3;

        serverPk = getDefaultServerPK();
    }

    public static synchronized LuaImjUtils getInstance() {
        if (null == instance)
            instance = new LuaImjUtils();
        return instance;
    }

    private byte[] getDefaultServerPK() {
        int scenarioID_ = 5;
        return Coded.getInstance().getServerPK( 3, scenarioID_);
    }

    public int getScriptVersion() {
        return scriptVersion;
    }

    public int getServerPkVersion() {
        return serverPkVersion;
    }

    public byte[] getServerPk() {
        return serverPk;
    }

    public String encrypt(String str) {
        // str needs at least four characters or substring throws. The result is the last two hash
        // characters, then str, then the first two, so it is four characters longer than str.
        String prefix = str.substring(0, 4);
        String message = "w[" + prefix + "t}";
        String hash = StringUtils3.hash(message);
        String suffix = hash.substring(hash.length() - 2);
        String prehash = hash.substring(0, 2);
        return suffix + str + prehash;
    }

}
