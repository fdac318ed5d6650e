/*
 * Coordinates key exchanges across threads. exchangeKeySync holds a shared ReentrantLock for the
 * whole exchange, and checkWaitForExchange blocks callers until that lock is free. A set of
 * recently tried key hashes stops the same current key from starting repeated exchanges. A failure
 * counter, reset on success, tells callers when to stop using encryption.
 */
package com.talvetra.momoenc;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mmutil.StringUtils;
import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.momoenc.api.EncApi;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class APIExchangeHelper {
    private static final String TAG = "APIExchangeHelper";
    /**
     * Holds hashes of keys already exchanged or being exchanged. A current key found here makes
     * exchangeKeySync return without contacting the server.
     */
    private static final Set<String> historyKeySet = new HashSet<String>();
    private static Object objLock = new Object();
    private static boolean exchangingKey = false;
    private static String formatString = "@@@@@@!! checkWaitForExchange url: %s";
    private static int keyChangeFaild = 0;
    //  换 key 失败超过三次，就忽略，走无 key 通道
    private static int Max_Change_Faild_Count = 3;

    private static Lock lock = new ReentrantLock();

    public static void resetHistorySet() {
        historyKeySet.clear();
    }

    /**
     * An empty url throws before any waiting. Taking the lock and releasing it at once blocks the
     * caller only while exchangeKeySync holds it; otherwise the method returns immediately.
     */
    public static void checkWaitForExchange(String url) {
        MDLog.d(TAG, formatString, url);
        if (StringUtils.isEmpty(url)) {
            throw new InvalidParameterException("request with null url");
        }
        lock.lock();
        lock.unlock();
    }

    public static void exchangeKeySync(String currentXKV) {
        exchangeKeySync(currentXKV, null);
    }

    /**
     * Because the method is static synchronized, other threads wait on the class monitor, and
     * exchangingKey is false again by the time they enter. The flag therefore only returns early
     * when the same thread re-enters during an exchange.
     */
    public synchronized static void exchangeKeySync(String currentXKV, String coo) {
        if (exchangingKey) {
            return;
        }
        lock.lock();
        try {
            exchangingKey = true;
            if (historyKeySet.contains(currentXKV)) {
                Log4Android.getInstance().d(TAG, "@@@@@@!! exchangeKeySync return currentXKV:" + currentXKV);
                return;
            }
            APIKeyGenerator apiKeyGenerator = new APIKeyGenerator();
            apiKeyGenerator.init();
            // The new key's hash stays in the set only for this call and is removed in the finally
            // block. After a success the current key stays in the set, so a later call with it
            // returns early. After a failure it is removed, so a retry can run.
            historyKeySet.add(apiKeyGenerator.getLHash());
            historyKeySet.add(currentXKV);
            try {
                Log4Android.getInstance().d(TAG, "@@@@@@!! exchangeKeySync continue currentXKV:" + currentXKV + "   newXKV:" + apiKeyGenerator.getLHash());
                EncApi.exchangeKey(apiKeyGenerator,coo);
                keyChangeFaild = 0;
            } catch (Exception e) {
                historyKeySet.remove(currentXKV);
                // isExchangeFallback turns true once this counter exceeds Max_Change_Faild_Count,
                // which with the value 3 is the fourth consecutive failure.
                keyChangeFaild++;
                Log4Android.getInstance().e(TAG, e);
            } finally {
                historyKeySet.remove(apiKeyGenerator.getLHash());
                Log4Android.getInstance().d(TAG, "@@@@@@!! condition.signalAll() currentXKV:" + currentXKV);
            }
        } finally {
            // These steps sit in the outer finally so that the early return for a known key also
            // clears the flag and releases threads waiting in checkWaitForExchange.
            exchangingKey = false;
            lock.unlock();
        }
    }

    public static boolean isExchangeFallback() {
        return keyChangeFaild > Max_Change_Faild_Count;
    }

    public static int getExchangeFaildCount() {
        return keyChangeFaild;
    }

    public static void countExchangeFaild() {
        keyChangeFaild++;
    }

    public static void resetExchangeFallback() {
        keyChangeFaild = 0;
    }
}
