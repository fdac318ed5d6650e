package com.talvetra.momoenc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the exchanged key, the secure-channel token of each host and the values the login and
 * register requests send along (client key, code version, map id, key version).
 */
public class APIKeyholder
{
  public static class APIKeyInfo
  {
    public String localPublicKeyHash;
    public String localPublicKey;
    public String shareSecret;
    public String aesKey;
    public int LuaVersion;
    public int serverPublicKeyVersion;
    public boolean hasChangeKey;
  }

  private static final APIKeyholder instance = new APIKeyholder();

  private final Map<String, String> tokens = new HashMap<String, String>();
  private APIKeyInfo currentKeyInfo;
  private String mapId;
  private String clientKey;
  private String codeVersion;
  private String keyVersion;

  public static APIKeyholder getInstance()
  {
    return instance;
  }

  public synchronized String getToken(String host)
  {
    return tokens.get(host);
  }

  public synchronized void setToken(String host, String token)
  {
    tokens.put(host, token);
  }

  public synchronized APIKeyInfo getCurrentKeyInfo()
  {
    return currentKeyInfo;
  }

  public synchronized void saveKeyInfo(APIKeyInfo keyInfo)
  {
    currentKeyInfo = keyInfo;
  }

  /** Forgets the key and the tokens; the map id stays, it names this client. */
  public synchronized void clear()
  {
    currentKeyInfo = null;
    tokens.clear();
    clientKey = null;
    codeVersion = null;
    keyVersion = null;
  }

  public synchronized void generateMapIdIfNotExists()
  {
    if (mapId == null)
    {
      mapId = UUID.randomUUID().toString().replace("-", "");
    }
  }

  public synchronized String getMapId()
  {
    return mapId;
  }

  public synchronized String getClientKey()
  {
    return clientKey;
  }

  public synchronized void setClientKey(String clientKey)
  {
    this.clientKey = clientKey;
  }

  public synchronized String getCodeVerson()
  {
    return codeVersion;
  }

  public synchronized void setCodeVerson(String codeVersion)
  {
    this.codeVersion = codeVersion;
  }

  public synchronized String getKeyVersion()
  {
    return keyVersion;
  }

  public synchronized void setKeyVersion(String keyVersion)
  {
    this.keyVersion = keyVersion;
  }
}
