/*
 * Formats and prints client log lines. The level methods turn their argument into text, showing
 * null as "null", and pass it to printLog, which stamps the time, level and tag. Info, debug and
 * warning messages are wrapped in msgPrefix and msgPostfix, while error messages go through r
 * without them and carry their throwable. Output happens only while the static G_DEBUG switch is
 * on: every printed line goes to standard output, and lines with a throwable also go to the
 * Android log. formatErrorStack writes a throwable, its suppressed exceptions and its cause chain
 * into any Appendable.
 */
package com.talvetra.im.client.debugger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogerImpl
  implements Loger
{
  /**
   * Shared by every instance; setting it false makes printLog return before any formatting, which
   * silences all levels at once.
   */
  public static boolean G_DEBUG = true;
  private String tag = "";
  private String msgPrefix = "MolivePBIM==**";
  private String msgPostfix = "";
  
  public LogerImpl()
  {
    // The default tag is the runtime class's simple name, so a subclass logs under its own name.
    this.tag = getClass().getSimpleName();
  }
  
  public LogerImpl(String tag)
  {
    this.tag = tag;
  }
  
  @Override
  public void setTag(String tag)
  {
    this.tag = tag;
  }
  
  @Override
  public void setMsgPrefix(String msgPrefix)
  {
    this.msgPrefix = msgPrefix;
  }
  
  public String getMsgPostfix()
  {
    return this.msgPostfix;
  }
  
  public String getMsgPrefix()
  {
    return this.msgPrefix;
  }
  
  public String getTag()
  {
    return this.tag;
  }
  
  @Override
  public void i(Object o)
  {
    if (o == null) {
      o = "null";
    } else {
      o = o.toString();
    }
    printLog(new StringBuilder(String.valueOf(this.msgPrefix)).append(o).append(this.msgPostfix).toString(), null, Loger.LOG_LEVEL.INFO);
  }
  
  /**
   * This error path is shared by both e overloads, and unlike i, d and w it adds no prefix or
   * postfix.
   */
  public void r(Object o, Throwable throwable)
  {
    if (o != null) {
      o = o.toString();
    } else {
      o = "null";
    }
    printLog((String)o, throwable, Loger.LOG_LEVEL.ERROR);
  }
  
  @Override
  public void e(Throwable throwable)
  {
    String str;
    if (throwable != null) {
      // A throwable with no message yields null here, which r then prints as "null".
      str = throwable.getMessage();
    } else {
      str = "null";
    }
    r(str, throwable);
  }
  
  @Override
  public void e(String message, Throwable throwable)
  {
    r(message, throwable);
  }
  
  @Override
  public void d(Object o)
  {
    String str;
    if (o != null) {
      str = o.toString();
    } else {
      str = "null";
    }
    printLog(new StringBuilder(String.valueOf(this.msgPrefix)).append(str).append(this.msgPostfix).toString(), null, Loger.LOG_LEVEL.DEBUG);
  }
  
  @Override
  public void w(Object o)
  {
    String str;
    if (o != null) {
      str = o.toString();
    } else {
      str = "null";
    }
    printLog(new StringBuilder(String.valueOf(this.msgPrefix)).append(str).append(this.msgPostfix).toString(), null, Loger.LOG_LEVEL.WARNING);
  }
  
  public void printLog(String message, Throwable throwable, Loger.LOG_LEVEL level)
  {
    if (!G_DEBUG) {
      return;
    }
    // A new formatter is built on each call, so no SimpleDateFormat, whose state is mutable, is
    // used by more than one thread.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    // Example: level INFO, tag Foo and message "hi" produce "12:05:09/INFO/Foo\thi" followed by a
    // newline.
    StringBuilder builder = new StringBuilder(String.valueOf(format.format(new Date()))).append('/').append(level.name() + "/" + this.tag + "\t").append(message).append('\n');
    if (throwable != null) {
      formatErrorStack(builder, throwable);
    }
    // Only calls carrying a throwable go to the Android log. Every call prints its formatted line,
    // with the stack when there is one, to standard output.
    if (throwable != null) {
      Log.e(this.tag, "", throwable);
    }
    System.out.println(builder.toString());
  }
  
  public static void formatErrorStack(Appendable appendable, Throwable throwable)
  {
    formatErrorStack(appendable, "", throwable);
  }
  
  /**
   * Suppressed throwables are indented one tab deeper than their parent, while a cause keeps the
   * parent's indent; any failure of the Appendable surfaces as an AssertionError.
   */
  public static void formatErrorStack(Appendable appendable, String indent, Throwable throwable)
  {
    try
    {
      appendable.append(throwable.toString());
      appendable.append("\n");
      StackTraceElement[] stackTrace = throwable.getStackTrace();
      if (stackTrace != null)
      {
        for (int k = 0; k < stackTrace.length; k++)
        {
          appendable.append(indent);
          appendable.append("\tat ");
          appendable.append(stackTrace[k].toString());
          appendable.append("\n");
        }
      }
      try
      {
        // getSuppressed is looked up reflectively since it is missing on older runtimes
        Throwable[] suppressed = (Throwable[])throwable.getClass().getMethod("getSuppressed").invoke(throwable, new Object[0]);
        if (suppressed != null)
        {
          for (int i = 0; i < suppressed.length; i++)
          {
            Throwable suppressedThrowable = suppressed[i];
            appendable.append(indent);
            appendable.append("\tSuppressed: ");
            formatErrorStack(appendable, new StringBuilder(String.valueOf(indent)).append("\t").toString(), suppressedThrowable);
          }
        }
      }
      catch (Exception ignored) {}
      Throwable cause = throwable.getCause();
      if (cause != null)
      {
        appendable.append(indent);
        appendable.append("Caused by: ");
        formatErrorStack(appendable, indent, cause);
      }
      return;
    }
    catch (Exception e)
    {
      throw new AssertionError();
    }
  }
}
