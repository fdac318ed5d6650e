/*
 * Static helpers that start and stop TVSessionService, schedule and cancel a repeating wake-up
 * broadcast to AlarmBroadcastReceiver, and check whether the service is running. The start and
 * alarm calls put the caller's action under STARTUP_ACTION_NAME, because
 * TVSessionService.onStartCommand returns START_NOT_STICKY when that extra is missing. Scheduling
 * and cancelling build intents with the same receiver class and action string, which lets the
 * cancel find the scheduled alarm.
 */
package com.talvetra.molive.im.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvetra.molive.impb.AlarmBroadcastReceiver;

import java.util.Calendar;
import java.util.List;

public class Bootstrap {
    public static final String STARTUP_ACTION_NAME = "hani_startup_action_name";
    public static synchronized Intent startXService(Context context, String action) {
        Intent intent = new Intent(context, TVSessionService.class);
        intent.putExtra(STARTUP_ACTION_NAME, action);
        context.startService(intent);
        return intent;
    }

    public static synchronized void initAlarmService(Context context, String action) {
       if ( Boolean.valueOf(false)) {
           //停止AlarmService
            /* 取消闹钟 */
           Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
           intent.setAction("bibi.alwayson.alarm.action");
           PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
           AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
           am.cancel(sender);
       } else {
            //开启AlarmService
           Intent intent = new Intent( context , AlarmBroadcastReceiver.class );
            //未启动的广播Receiver可以指定以下flags来启动
            intent.setFlags( Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
            intent.putExtra(STARTUP_ACTION_NAME, action);
            intent.setAction( "bibi.alwayson.alarm.action" );
            // With flags 0, an existing PendingIntent that matches this receiver and action is
            // reused unchanged, so the action extra stored with it earlier stays in force.
            PendingIntent sender = PendingIntent.getBroadcast( context , 0 , intent , 0 );
            Calendar firstTime = Calendar.getInstance();
            firstTime.setTimeInMillis(System.currentTimeMillis());
            firstTime.add(Calendar.SECOND, 1);  //定时1s后开启
            // RTC_WAKEUP below counts in wall-clock time and wakes the device when the alarm
            // fires.
            AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            // 每300秒唤醒一次
            am.setRepeating(AlarmManager.RTC_WAKEUP ,firstTime.getTimeInMillis() , 5 *60*  1000 , sender);
       }
    }
    public static synchronized void stopAlarmService(Context context) {
       Intent intent = new Intent( context , AlarmBroadcastReceiver.class );
        intent.setAction( "bibi.alwayson.alarm.action" );
        // Extras and flags play no part in PendingIntent matching, so this bare intent still finds
        // the alarm that was set with the action extra.
        PendingIntent sender = PendingIntent.getBroadcast( context , 0 , intent , 0 );
        AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        am.cancel( sender );
    }

    public static synchronized void stopXService(Context context) {
        Intent intent = new Intent(context, TVSessionService.class);
        context.stopService(intent);
    }

    public static boolean isServiceStart(Context context) {
        boolean isStart = false;
        String type = TVSessionService.class.getName();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are inspected for the service class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(40);
        if (services.size() <= 0) {
            return isStart;
        }
        for(int i=0;i<services.size();i++){
            if(services.get(i).service.getClassName().toString().equals(type)){
                isStart = true;
                break;
            }
        }
        return isStart;
    }
}
