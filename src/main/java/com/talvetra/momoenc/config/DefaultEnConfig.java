/*
 * Supplies a configuration that turns encryption on for every host and sends form posts over
 * HttpURLConnection. doPost sets the given headers and writes a URL-encoded body only when params
 * is non-null. It returns the response body as UTF-8 text on status 200. Any other status, or any
 * exception, yields null. The finally block closes the stream and disconnects in every case.
 */
package com.talvetra.momoenc.config;

import com.talvetra.momoenc.EncManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 默认的Enc相关Config，所以判断都返回的是true
 */
public class DefaultEnConfig extends IEnConfig
{

  @Override
  public boolean isEncHost(String url)
  {
    return true;
  }

  @Override
  public boolean isOpenEnc()
  {
    return true;
  }

  @Override
  public String doPost(String url, Map<String, String> headers, Map<String, String> params)
  {
    HttpURLConnection httpUrlConnection = null;
    InputStream in = null;

    try
    {
      httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();

      httpUrlConnection.setRequestMethod("POST");// 设置请求方式
      if (headers != null)
      {
        for (Map.Entry<String, String> header : headers.entrySet())
        {
          httpUrlConnection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      if (params != null)
      {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
        {
          // Pairs are joined with '&' in the map's iteration order, and a null value becomes
          // empty, so {a="x y", b=null} encodes to "a=x+y&b=".
          form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
              .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.getOutputStream().write(form.toString().getBytes("UTF-8"));
      }
      final int code = httpUrlConnection.getResponseCode();
      if (code == 200)
      {
        in = new BufferedInputStream(httpUrlConnection.getInputStream());
      }
      else
      {
        return null;
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      final byte[] buf = new byte[2048];
      int l;
      // read returns -1 at end of stream, which ends the loop.
      while ((l = in.read(buf)) > 0)
      {
        out.write(buf, 0, l);
      }

      return new String(out.toByteArray(), "UTF-8");

    }
    catch (Exception e)
    {
      EncManager.logException(e);
      return null;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          EncManager.logException(e);
        }
      }
      if (httpUrlConnection != null)
      {
        httpUrlConnection.disconnect();
      }
    }

  }

}
