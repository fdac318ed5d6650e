package com.talvetra.momoenc.util;

import java.util.Map;

public class HttpRequestHelper
{
  /**
   * A request without its own User-Agent goes out with the config's one, and then the signature
   * covers it.
   */
  public static boolean needAppendCustomAngent(Map<String, String> headers)
  {
    return headers == null || !headers.containsKey("User-Agent");
  }
}
