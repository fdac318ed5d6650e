/*
 * Lazily creates one shared instance. Its constructor sets the script version and the server key
 * version to their defaults and loads a server key from Coded. While the stored key is null,
 * getServerPk asks Coded again on every call.
 */
package com.talvetra.momoenc.util;

import com.talvetra.momo.util.jni.Coded;

public class LuaApiUtil
{
  private static final String SCRIPT_CLIENT_VERSION = "l_color_api_version";
  private static final String SCRIPT_FILE_NAME = "l_color_api_521";

  public static final int LUA_VERSION_DEFAULT = 1;
  private static final int LUA_SERVERKEY_DEFAULT = 2;

  private static LuaApiUtil luaApiUtil;
  private static boolean inited;
  private int scriptVersion = LUA_VERSION_DEFAULT;
  private int serverPkVersion = LUA_SERVERKEY_DEFAULT;
  public static final String DefaultLocalPublicKeyHash = "f14dd39f";
  private byte[] serverPk;
  private boolean updating = false;

  /**
   * Locking on the class makes concurrent first calls share a single instance.
   */
  public static LuaApiUtil getInstance()
  {
    synchronized (LuaApiUtil.class)
    {
      if (luaApiUtil == null)
      {
        luaApiUtil = new LuaApiUtil();
      }
      return luaApiUtil;
    }
  }

  private LuaApiUtil()
  {
    init();
  }

  private synchronized void init()
  {
    // The flag is static, so any later instance would skip init and keep its field defaults with a
    // null serverPk.
    if (inited)
    {
      return;
    }
    inited = true;
    this.scriptVersion = initVersion();
    this.serverPkVersion = initServerPKVersion();
    this.serverPk = initServerPK();
  }

  private byte[] initServerPK()
  {
    return getDefaultServerPK();
  }

  private byte[] getDefaultServerPK()
  {
    return Coded.getInstance().getServerPK(LuaApiUtil.LUA_SERVERKEY_DEFAULT, 1);
  }

  /**
   * Returns the input followed by its first half, using integer division, so "abcde" gives
   * "abcdeab"; a null argument throws NullPointerException.
   */
  public String encrypt(String data)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(data);
    sb.append(data.substring(0, data.length() / 2));
    return sb.toString();
  }

  public int getScriptVersion()
  {
    return scriptVersion;
  }

  public int getServerPkVersion()
  {
    return serverPkVersion;
  }

  public byte[] getServerPk()
  {
    if (serverPk == null)
    {
      return getDefaultServerPK();
    }
    return serverPk;
  }

  private int initServerPKVersion()
  {
    return LuaApiUtil.LUA_SERVERKEY_DEFAULT;
  }

  private int initVersion()
  {
    return LuaApiUtil.LUA_VERSION_DEFAULT;
  }

}
