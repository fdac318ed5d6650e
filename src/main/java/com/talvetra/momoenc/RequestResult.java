/*
 * Holds one HTTP response: its header map, its body bytes, and two values read from headers when
 * it is built, an integer from X-MZIPC and a string from X-PTOKEN. The byte-only constructor
 * leaves headers null, so getHeader then returns null.
 */
package com.talvetra.momoenc;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class RequestResult
{
  public Map<String, List<String>> headers;
  public byte[] data;
  /**
   * Stays -1 when X-MZIPC is absent or not an integer, because parseInt then throws and the
   * exception is swallowed.
   */
  public int mzipc = -1;
  public String token;

  public RequestResult()
  {
  }

  public RequestResult(Map<String, List<String>> headers, byte[] data)
  {
    this.headers = headers;
    try
    {
      mzipc = Integer.parseInt(getHeader("X-MZIPC"));
    }
    catch (Exception e)
    {
    }
    token = getHeader("X-PTOKEN");
    this.data = data;
  }

  public RequestResult(URLConnection connection, byte[] data)
  {
    // A null connection leaves every field at its default, data included.
    if (connection != null)
    {
      headers = connection.getHeaderFields();
      try
      {
        mzipc = Integer.parseInt(connection.getHeaderField("X-MZIPC"));
      }
      catch (Exception e)
      {
      }
      token = connection.getHeaderField("X-PTOKEN");
      this.data = data;
    }
  }

  public RequestResult(byte[] data)
  {
    this.data = data;
  }

  public String getHeader(String field)
  {
    if (headers == null || headers.isEmpty())
    {
      return null;
    }
    List<String> value = headers.get(field);
    if (value != null && !value.isEmpty())
    {
      return value.get(0);
    }
    // Only these two fields get a second, lower-case lookup, so a map keyed "x-ptoken" still
    // answers getHeader("X-PTOKEN").
    if ("X-MZIPC".equals(field) || "X-PTOKEN".equals(field))
    {
      value = headers.get(field.toLowerCase());
      if (value != null && !value.isEmpty())
      {
        return value.get(0);
      }
    }
    return null;
  }

}
