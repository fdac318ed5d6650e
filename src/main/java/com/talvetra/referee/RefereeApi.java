/*
 * Fetches referee configuration over plain URL connections. getRefereeConfigs builds the config
 * URL and swaps in a host from RefereeService when that host differs. It then downloads the body
 * through getByteArrayFromUrl and decodes it as text. On any failure it asks RefereeService to
 * switch hosts for that URL and returns null.
 */
package com.talvetra.referee;

import android.text.TextUtils;

import com.talvetra.mmutil.HostSetting;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RefereeApi
{
  /**
   * Download an array of bytes from a given URL, and return the result.
   *
   * @param url the URL to read from
   * @return the downloaded bytes
   */
  public static byte[] getByteArrayFromUrl(final URL url) throws IOException
  {
    final URLConnection conn = url.openConnection();
    try
    {
      final InputStream in = new BufferedInputStream(conn.getInputStream());
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final byte[] byteArrayBuffer = new byte[4096];
      int b;
      // read returns -1 only at end of stream; the data is copied into baos in chunks of up to
      // 4096 bytes.
      while ((b = in.read(byteArrayBuffer)) != -1)
      {
        baos.write(byteArrayBuffer, 0, b);
      }
      in.close();

      final byte[] bytes = baos.toByteArray();
      return bytes;
    }
    finally
    {
      // Runs after both success and IOException, so an HTTP connection is released even when
      // reading fails.
      if (conn instanceof HttpURLConnection)
      {
        ((HttpURLConnection) conn).disconnect();
      }
    }
  }

  public String getRefereeConfigs(String url, int appId)
  {
    String testRefereeUrl;
    if (TextUtils.isEmpty(url))
    {
      testRefereeUrl = "http://" + MRefereeConfigs.REFEREE_HOST + "/config?version=" + appId;
    }
    else
    {
      testRefereeUrl = url + "?version=" + appId;
    }

    try
    {
      String host = new URL(testRefereeUrl).getHost();
      String newOne = RefereeService.getInstance().getUseableHost(testRefereeUrl);
      if (!TextUtils.isEmpty(newOne) && !TextUtils.equals(newOne, host))
      {
        testRefereeUrl = testRefereeUrl.replace(host, newOne);
      }

      RefereeLog.i("dev referee url:" + testRefereeUrl);
      // new String decodes with the platform default charset.
      return new String(getByteArrayFromUrl(new URL(HostSetting.apply(testRefereeUrl))));
    }
    catch (Exception e)
    {
      RefereeService.getInstance().triggerSwitch(testRefereeUrl);
      e.printStackTrace();
    }
    return null;
  }
}
