/*
 * Wraps Android logging under one tag and drops every message unless debug is on; only code in
 * this package can turn it on, through setDebuggable.
 */
package com.talvetra.referee;

import android.util.Log;

public class RefereeLog
{
  private static final String TAG = "RefereeLog";
  private static boolean debuggable = false;

  public static void i(String message)
  {
    if (debuggable)
    {
      Log.i(TAG, "referee----" + message);
    }
  }

  public static void d(String message)
  {
    if (debuggable)
    {
      Log.d(TAG, "referee----" + message);
    }
  }

  public static void w(String message)
  {
    if (debuggable)
    {
      Log.w(TAG, "referee----" + message);
    }
  }

  public static void e(Throwable e)
  {
    if (debuggable)
    {
      // Logs the throwable with an empty message and without the prefix the other methods add.
      Log.e(TAG, "", e);
    }
  }

  static void setDebuggable(boolean debuggable)
  {
    RefereeLog.debuggable = debuggable;
  }

  public static boolean isDebuggable()
  {
    return debuggable;
  }
}
