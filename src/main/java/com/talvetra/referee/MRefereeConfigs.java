/*
 * Holds referee settings, each with a default: a one-day update interval, a fallback IM host with
 * port 443, two error checks, and ten-second HTTP and IM check timeouts. Most setters return this
 * so calls can be chained. setDebuggable, setMaxErrorCheckTimes, setUpdateUrl and the two timeout
 * setters return void and must be called on their own. Only the update interval and the default
 * host are checked when set; every other setter stores its value unchanged.
 */
package com.talvetra.referee;

import android.text.TextUtils;

import com.talvetra.referee.configs.IConsoleLogger;

import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * Referee配置，需要填充；
 * <ul>
 * <li>IP配置：mIPConfigs</li>
 * <li>IjmHost和ImjPort（用于失败案例返回）：如果不setDefaultImjHost和setDefaultImJPort，则使用IMJ_HOST，443</li>
 * <li>Referee更新时间间隔：如果不setUpdateIntervalInSec：则使用86400s</li>
 * <li>MaxErrorCheckTimes：如果不setMaxErrorCheckTimes，则使用默认2次</li>
 * <li>setRefereeCheckHttpTimeOutMilliSec：如果不setRefereeCheckHttpTimeOutMilliSec，则使用默认10000ms</li>
 * <li>setRefereeCheckImjTimeOutMilliSec：如果不setRefereeCheckImjTimeOutMilliSec，则使用默认10000ms
 * </ul>
 */
public class MRefereeConfigs
{
  /**
   * Keyed by string, each entry naming a CA file and whether HTTPS is used; null until
   * setIPConfigs is called.
   */
  private HashMap<String, IPConfigs> mIPConfigs;
  /**
   * Public, so a direct write skips the greater-than-zero check in setUpdateIntervalInSec.
   */
  public long updateIntervalInSec = 86400;
  public IConsoleLogger mConsoleLogger;
  private String defaultImjHost = "ap.chat.example";
  private int defaultImJPort = 443;
  private int maxErrorCheckTimes = 2;
  private String updateUrl;
  public static final String REFEREE_HOST = "referee.chat.example";
  private int refereeCheckHttpTimeOutMilliSec = 10 * 1000;
  private int refereeCheckImjTimeOutMilliSec = 10 * 1000;

  /**
   * Numeric type codes for CDN, IDC, IM and referee entries; nothing in this class reads them.
   */
  public static final int TYPE_CDN = 18;
  public static final int TYPE_IDC = 17;
  public static final int TYPE_REFEREE = 20;
  public static final int TYPE_IM = 19;
  public static final String IMJ_HOST = "ap.chat.example";

  private boolean debuggable = false;
  private boolean closeReferee = false;

  public HashMap<String, IPConfigs> getIPConfigs()
  {
    return mIPConfigs;
  }

  public MRefereeConfigs setIPConfigs(HashMap<String, IPConfigs> ipConfigs)
  {
    this.mIPConfigs = ipConfigs;
    return this;
  }

  /**
   * Both values are fixed by the constructor and can only be read afterwards.
   */
  public static class IPConfigs
  {
    private String caFileName;
    private boolean isHttps = false;

    public IPConfigs(String caFileName, boolean isHttps)
    {
      this.caFileName = caFileName;
      this.isHttps = isHttps;
    }

    public String getCaFileName()
    {
      return caFileName;
    }

    public boolean isHttps()
    {
      return isHttps;
    }
  }

  public MRefereeConfigs setUpdateIntervalInSec(long durationInSec)
  {
    // Zero or a negative interval throws InvalidParameterException and keeps the previous value.
    if (durationInSec <= 0)
    {
      throw new InvalidParameterException("durationInSec 必须大于0!!!");
    }
    this.updateIntervalInSec = durationInSec;
    return this;
  }

  public MRefereeConfigs setConsoleLogger(IConsoleLogger consoleLogger)
  {
    this.mConsoleLogger = consoleLogger;
    return this;
  }

  public MRefereeConfigs closeReferee(boolean closeReferee)
  {
    this.closeReferee = closeReferee;
    return this;
  }

  public boolean isCloseReferee()
  {
    return closeReferee;
  }

  public boolean isDebuggable()
  {
    return debuggable;
  }

  public void setDebuggable(boolean debuggable)
  {
    this.debuggable = debuggable;
  }

  public String getDefaultImjHost()
  {
    return defaultImjHost;
  }

  public MRefereeConfigs setDefaultImjHost(String defaultImjHost)
  {
    // A null or empty host falls back to IMJ_HOST, so the stored host is never empty after this
    // call.
    this.defaultImjHost = TextUtils.isEmpty(defaultImjHost) ? IMJ_HOST : defaultImjHost;
    return this;
  }

  public int getDefaultImJPort()
  {
    return defaultImJPort;
  }

  public MRefereeConfigs setDefaultImJPort(int defaultImJPort)
  {
    // No range check, so zero or negative ports are stored as given.
    this.defaultImJPort = defaultImJPort;
    return this;
  }

  public int getMaxErrorCheckTimes()
  {
    return maxErrorCheckTimes;
  }

  public void setMaxErrorCheckTimes(int maxErrorCheckTimes)
  {
    this.maxErrorCheckTimes = maxErrorCheckTimes;
  }

  public String getUpdateUrl()
  {
    return updateUrl;
  }

  public void setUpdateUrl(String updateUrl)
  {
    this.updateUrl = updateUrl;
  }

  public int getRefereeCheckHttpTimeOutMilliSec()
  {
    return refereeCheckHttpTimeOutMilliSec;
  }

  public void setRefereeCheckHttpTimeOutMilliSec(int refereeCheckHttpTimeOutMilliSec)
  {
    this.refereeCheckHttpTimeOutMilliSec = refereeCheckHttpTimeOutMilliSec;
  }

  public int getRefereeCheckImjTimeOutMilliSec()
  {
    return refereeCheckImjTimeOutMilliSec;
  }

  public void setRefereeCheckImjTimeOutMilliSec(int refereeCheckImjTimeOutMilliSec)
  {
    this.refereeCheckImjTimeOutMilliSec = refereeCheckImjTimeOutMilliSec;
  }

}
