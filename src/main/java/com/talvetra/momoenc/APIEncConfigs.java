package com.talvetra.momoenc;

/**
 * Encryption switches shared by every request.
 */
public class APIEncConfigs
{
  /** Request header whose value goes along with a key exchange. */
  public static final String coo = "Cookie";

  /** Failed encodes and decodes in a row; past the limit requests go unencrypted. */
  public static int EncodeFeildCount = 0;
  private static final int MAX_ENCODE_FAILED_COUNT = 3;

  public static boolean isEncFallBack()
  {
    return EncodeFeildCount > MAX_ENCODE_FAILED_COUNT;
  }

  public static void reset()
  {
    EncodeFeildCount = 0;
  }
}
