package com.talvetra.referee;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.mmutil.task.ThreadUtils;
import com.talvetra.referee.storage.RefereePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the referee's address lists: for each host, the addresses to reach it by, in order of
 * preference. getUseableHost gives the address in use for a url's host, triggerSwitch moves on to
 * the next one after a failure. The lists come from the referee config ({"hosts":{"host":
 * ["address", ...]}}), fetched by RefereeApi and kept in preferences between runs.
 */
public class RefereeService
{
  private static final String PREFERENCE_NAME = "referee_config";
  private static final String KEY_CONFIG = "config";
  private static final String KEY_UPDATE_TIME = "update_time";

  private static final RefereeService instance = new RefereeService();

  private Context context;
  private int appId;
  private MRefereeConfigs configs = new MRefereeConfigs();
  private final Map<String, List<String>> hosts = new HashMap<>();
  private final Map<String, Integer> usedIndex = new HashMap<>();
  private boolean updating = false;

  public static RefereeService getInstance()
  {
    return instance;
  }

  /** Loads the lists kept from the last update. */
  public void init(Context context, int appId, MRefereeConfigs configs)
  {
    this.context = context.getApplicationContext();
    this.appId = appId;
    this.configs = configs;
    RefereeLog.setDebuggable(configs.isDebuggable());
    applyConfig(preference().getString(KEY_CONFIG, ""));
  }

  public Context getContext()
  {
    return context;
  }

  public String getDefaultImjHost()
  {
    return configs.getDefaultImjHost();
  }

  public int getDefaultImJPort()
  {
    return configs.getDefaultImJPort();
  }

  public int getMaxErrorCheckTimes()
  {
    return configs.getMaxErrorCheckTimes();
  }

  public int getRefereeCheckImjTimeOutMilliSec()
  {
    return configs.getRefereeCheckImjTimeOutMilliSec();
  }

  /**
   * Fetches the config on a worker thread and tells the listener how it went. Without force, a
   * config younger than updateIntervalInSec is kept. False when no update was started.
   */
  public boolean updateRefereeFromProcessor(boolean force, final OnRefereeUpdateListener listener)
  {
    synchronized (this)
    {
      if (context == null || configs.isCloseReferee() || updating)
      {
        return false;
      }
      long age = System.currentTimeMillis() - preference().getLong(KEY_UPDATE_TIME, 0);
      if (!force && age < configs.updateIntervalInSec * 1000)
      {
        return false;
      }
      updating = true;
    }
    ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable()
    {
      @Override
      public void run()
      {
        String config = new RefereeApi().getRefereeConfigs(configs.getUpdateUrl(), appId);
        boolean success = applyConfig(config);
        if (success)
        {
          preference().save(KEY_CONFIG, config);
          preference().save(KEY_UPDATE_TIME, System.currentTimeMillis());
        }
        synchronized (RefereeService.this)
        {
          updating = false;
        }
        if (listener != null)
        {
          if (success)
          {
            listener.onSuccess();
          }
          else
          {
            listener.onFailed();
          }
        }
      }
    });
    return true;
  }

  /** The address to use for the url's host, or "" when the referee lists none. */
  public synchronized String getUseableHost(String url)
  {
    String host = Uri.parse(url).getHost();
    List<String> list = host == null || configs.isCloseReferee() ? null : hosts.get(host);
    if (list == null || list.isEmpty())
    {
      return "";
    }
    Integer index = usedIndex.get(host);
    return list.get(index == null ? 0 : index % list.size());
  }

  /** The url's host failed at its current address: the next one in its list is used. */
  public synchronized void triggerSwitch(String url)
  {
    String host = Uri.parse(url).getHost();
    if (host == null || !hosts.containsKey(host))
    {
      return;
    }
    Integer index = usedIndex.get(host);
    usedIndex.put(host, (index == null ? 0 : index) + 1);
    RefereeLog.i("switch " + host + " to " + getUseableHost(url));
  }

  /** The listed addresses of host, for a processor's backup list. */
  public synchronized List<String> getBackupHosts(String host)
  {
    List<String> list = hosts.get(host);
    return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
  }

  public void showLog(String log)
  {
    if (configs.mConsoleLogger != null)
    {
      configs.mConsoleLogger.showLog(log);
    }
  }

  private synchronized boolean applyConfig(String config)
  {
    if (TextUtils.isEmpty(config))
    {
      return false;
    }
    try
    {
      JSONObject json = new JSONObject(config).getJSONObject("hosts");
      Map<String, List<String>> parsed = new HashMap<>();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); )
      {
        String host = keys.next();
        JSONArray array = json.getJSONArray(host);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
          list.add(array.getString(i));
        }
        parsed.put(host, list);
      }
      hosts.clear();
      hosts.putAll(parsed);
      usedIndex.clear();
      return true;
    }
    catch (Exception e)
    {
      RefereeLog.e(e);
      return false;
    }
  }

  private RefereePreference preference()
  {
    return new RefereePreference(context, PREFERENCE_NAME);
  }
}
