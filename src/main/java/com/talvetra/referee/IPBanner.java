/*
 * Keeps banned addresses and ports in static fields and mirrors them into two serialized files
 * under the referee home directory. Every check, load, write and clear does nothing unless test
 * mode is on. With it off, isBanned always returns false, while the setters still replace the
 * in-memory lists. Each isBanned call rereads its file before matching, so lists written to these
 * files are picked up on the next check.
 */
package com.talvetra.referee;

import android.os.Process;
import android.text.TextUtils;

import com.talvetra.referee.utils.RefereeFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * <p>
 * 禁用某些IP
 * </p>
 */
public class IPBanner
{
  /**
   * Replaced wholesale by the object read from the file, so the initial capacity matters only
   * until the first successful load.
   */
  private static HashSet<String> bannedAddresses = new HashSet<String>(100);
  private static ArrayList<Integer> bannedIMPorts = new ArrayList<Integer>();

  private static boolean testMode;

  public static void setTestMode(boolean mode)
  {
    testMode = mode;
  }

  public static void setBannedAddresses(ArrayList<String> addressList)
  {
    bannedAddresses.clear();
    bannedAddresses.addAll(addressList);
    writeBannedAddressToFile();
  }

  public static void setBannedIMPorts(ArrayList<Integer> ports)
  {
    bannedIMPorts.clear();
    bannedIMPorts.addAll(ports);
    writeBannedImPortsToFile();
  }

  public static boolean isBanned(String address)
  {
    if(!testMode) {
      return false;
    }

    // Clearing first means a missing or unreadable file leaves no addresses banned, instead of
    // keeping the previous list.
    bannedAddresses.clear();
    loadBannedAddressFile();

    for (String b : bannedAddresses)
    {
      // Empty entries never match, and a null address matches nothing.
      if (!TextUtils.isEmpty(b) && b.equals(address))
      {
        return true;
      }
    }
    return false;
  }

  public static boolean isBanned(String address, int port)
  {
    return isBanned(address) || isBanned(port);
  }

  public static boolean isBanned(int port)
  {
    if(!testMode) {
      return false;
    }

    // Unlike the address check, the port list is not cleared first, so a missing file keeps the
    // current in-memory ports.
    loadBannedPortsFile();

    for (Integer p : bannedIMPorts)
    {
      if (p == port)
      {
        return true;
      }
    }

    return false;
  }

  private static void loadBannedAddressFile()
  {
    if(!testMode) {
      return;
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_ip");
      if (file.exists())
      {
        Object obj = RefereeFileUtil.readObjectFromFile(file);
        {
          // An object that is not a HashSet throws ClassCastException here; the catch logs it and
          // leaves the set as the caller cleared it.
          bannedAddresses = (HashSet<String>) obj;
        }
      }
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM load Banned file failed.");
    }
  }

  private static void loadBannedPortsFile()
  {
    if(!testMode) {
      return;
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_port");
      if (file.exists())
      {
        bannedIMPorts = (ArrayList<Integer>) RefereeFileUtil.readObjectFromFile(file);
      }
      dump();
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM load Banned file failed.");
    }
  }

  private static void writeBannedAddressToFile()
  {
    if(!testMode) {
      return;
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_ip");
      if (file.exists())
      {
        // The address file is deleted and recreated before each write, while the port file below
        // is only created when it is missing.
        file.delete();
      }

      file.createNewFile();

      RefereeFileUtil.writeObjectToFile(file, bannedAddresses);
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM banned failed.");
    }
  }

  private static void writeBannedImPortsToFile()
  {
    if(!testMode) {
      return;
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_port");
      if (!file.exists())
      {
        file.createNewFile();
      }
      RefereeFileUtil.writeObjectToFile(file, bannedIMPorts);
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM banned failed.");
    }
  }

  private static void clearBannedFiles()
  {
    if(!testMode) {
      return;
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_port");
      if (file.exists())
      {
        file.delete();
      }
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM 删除文件失败");
    }

    try
    {
      File file = RefereeFileUtil.getFile(RefereeFileUtil.RefereeDir.home, "im_banned_ip");
      if (file.exists())
      {
        file.delete();
      }
    }
    catch (Exception e)
    {
      RefereeLog.i("dev referee IM 删除文件失败");
    }
  }

  /**
   * Clears memory and deletes both files, but only in test mode; otherwise the in-memory lists
   * stay intact.
   */
  public static void clearAll()
  {
    if(!testMode) {
      return;
    }

    bannedAddresses.clear();
    bannedIMPorts.clear();
    clearBannedFiles();
  }

  /**
   * Logs both lists tagged with the calling thread id and returns the address set as text.
   */
  public static String dump()
  {
    RefereeLog.i("dev current P:" + Process.myTid() + " Banned:" + bannedAddresses);
    RefereeLog.i("dev current P:" + Process.myTid() + " Banned Ports:" + bannedIMPorts);
    return bannedAddresses.toString();
  }

}
