/*
 * Broadcast receiver that reads the action of each incoming intent and checks it against the
 * custom alarm action defined here.
 */
package com.talvetra.molive.impb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "AlarmBroadcastReceiver";

    /**
     * Other components must set this action on the intent for the check in onReceive to match.
     */
    public static final String ACTION_CUSTOM_ALARM = "bibi.alwayson.alarm.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_CUSTOM_ALARM)) {
        }
    }
}
