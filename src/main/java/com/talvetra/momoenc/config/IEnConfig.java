package com.talvetra.momoenc.config;

import java.util.Map;

/**
 * What the app tells the encryption layer: which hosts to encrypt, whether it is on, how to post,
 * and who the user is. The defaults fit a client with no logged-in user.
 */
public abstract class IEnConfig
{
  public abstract boolean isEncHost(String url);

  public abstract boolean isOpenEnc();

  /** Posts params form-encoded with headers; returns the body, or null on failure. */
  public abstract String doPost(String url, Map<String, String> headers, Map<String, String> params);

  public boolean online()
  {
    return true;
  }

  public String getUserId()
  {
    return "";
  }

  public int getVersionCode()
  {
    return 0;
  }

  public String getUserAgent()
  {
    return "";
  }
}
