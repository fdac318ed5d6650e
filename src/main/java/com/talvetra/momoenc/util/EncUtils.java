package com.talvetra.momoenc.util;

import java.security.MessageDigest;

public class EncUtils
{
  /** The tag, then two lowercase hex digits per byte; null gives the tag alone. */
  public static String printHexString(String tag, byte[] b)
  {
    StringBuilder sb = new StringBuilder(tag);
    if (b != null)
    {
      for (byte x : b)
      {
        sb.append(String.format("%02x", x));
      }
    }
    return sb.toString();
  }

  /** Lowercase hex SHA-256 of the UTF-8 bytes; "" when it cannot be computed. */
  public static String sha256(String s)
  {
    try
    {
      return printHexString("", MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
    }
    catch (Exception e)
    {
      return "";
    }
  }
}
