/*
 * Process-wide singleton holding the IM server addresses and a development flag. setList converts
 * API address entries into UserSessionIMServer objects and appends them to one list. getImBackUps
 * wraps the accumulated list in a BackupIms, or returns null while it is empty. XApplication sets
 * the development flag at startup from a stored preference.
 */
package com.talvetra.molive.kuso;

import com.talvetra.molive.impb.bean.BackupIms;
import com.talvetra.molive.impb.bean.UserSessionIMServer;
import com.talvetra.molive.kuso.api.bean.ImAddr;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

public final class AppConfigs {

    private static final String TAG = AppConfigs.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppConfigs sInstance = new AppConfigs();


    private List<UserSessionIMServer> userSessionIMServerArrayList;
    /**
     * Defaults to true until setDevelopment runs; XApplication overwrites it with a stored
     * preference that defaults to false.
     */
    private boolean isDevelopment = true;

    private AppConfigs() {
        userSessionIMServerArrayList = new ArrayList<>();
    }

    public static AppConfigs getInstance() {
        return sInstance;
    }

    /**
     * Appends rather than replaces, so passing the same list twice stores every server twice; a
     * null list is ignored.
     */
    public void setList(ArrayList<ImAddr.Addr> list) {
        if (list == null) {
            return;
        }
        for (ImAddr.Addr addr : list) {
            UserSessionIMServer server = new UserSessionIMServer();
            server.setHost(addr.getIp());
            server.setPort(addr.getPort());
            userSessionIMServerArrayList.add(server);
        }
    }



    public BackupIms getImBackUps() {
        // Returning null when nothing was added lets callers tell "no backups" apart from an empty
        // wrapper.
        if (userSessionIMServerArrayList == null || userSessionIMServerArrayList.size() == 0) {
            return null;
        }
        BackupIms backupIms = new BackupIms();
        backupIms.setIms(userSessionIMServerArrayList);
        return backupIms;
    }



    public boolean isDevelopment() {
        // Every read of the flag is logged at warn level.
        AppLogger.warn(TAG, "isDevelopment = " + isDevelopment);
        return isDevelopment;
    }

    public void setDevelopment(boolean development) {
        isDevelopment = development;
    }
}
