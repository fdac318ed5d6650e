/*
 * Collects JSON log strings in a static list. Once the list exceeds 50 entries, or more than five
 * minutes have passed since the last flush, a snapshot goes to a background task that parses each
 * entry into a JSONArray.
 */
package com.talvetra.vodcacheproxy.preload;

import com.talvetra.mmutil.task.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IJKMediaLogManager {

    private static List<String> proxyLogs = new CopyOnWriteArrayList<>();
    /**
     * Set when the class is initialized, so the first time-based flush happens five minutes after
     * the class is first used.
     */
    private static long lastUploadTime = System.currentTimeMillis();

    private static final int MAX_SIZE = 50;
    private static final int MAX_DURATION = 5 * 60 * 1000;


    static synchronized void uploadProxyLog(String log) {
        proxyLogs.add(log);
        // Math.abs makes a clock moved backwards count as elapsed time too. For example, the 51st
        // entry triggers a flush no matter how much time has passed.
        if (proxyLogs.size() > MAX_SIZE || Math.abs(System.currentTimeMillis() - lastUploadTime) > MAX_DURATION) {
            lastUploadTime = System.currentTimeMillis();
            // The copy is made and the shared list cleared while the class lock is held. Entries
            // added afterwards start the next batch, and tempList belongs only to the background
            // task.
            final List<String> tempList = new ArrayList<>(proxyLogs.size());
            tempList.addAll(proxyLogs);
            proxyLogs.clear();
            ThreadUtils.execute(ThreadUtils.TYPE_INNER, new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray arr = new JSONArray();
                        for (String content : tempList) {
                            // An entry that does not parse as a JSON object is skipped, and the
                            // exception is dropped.
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                arr.put(jsonObject);
                            } catch (Exception ignoreEntry) {
                            }
                        }

                    } catch (Exception ignore) {
                    }
                }
            });

        }
    }

}
