/*
 * Holds the Application and starts and binds the global IM service. init stores the Application
 * and hands it to ContextHolder and AppInfo; getApplication returns null until init has run.
 * bindGlobleIMService starts the "loginIMService" through Bootstrap, schedules its alarm, then
 * binds to it with a connection whose callbacks do nothing. unbindGlobleImService stops that
 * service and unbinds, ignoring any error.
 */
package com.talvetra.molive.kuso;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvetra.baseutil.ContextHolder;
import com.talvetra.molive.im.service.Bootstrap;

import unnamed.AppContextHolder;
import unnamed.AppInfo;

public class AppContext {
    Application mApp;
    public static AppContext sInstance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static AppContext getInstance() {
        if (sInstance == null) {
            synchronized (AppContext.class) {
                if (sInstance == null) {
                    sInstance = new AppContext();
                }
            }
        }
        return sInstance;
    }


    public Application getApplication() {
        return mApp;
    }

    public void init(Application app) {
        mApp = app;
        ContextHolder.init(mApp);
        AppInfo.setContext(mApp);
    }


    /**
     * Both callbacks are empty: the binding is only there to hold the service, and its binder is
     * never used.
     */
    private ServiceConnection mGlobleIMConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    public synchronized void bindGlobleIMService() {
        // Uses AppContextHolder's context rather than mApp, so AppContextHolder must already have
        // an application, which XApplication sets in onCreate.
        Intent intent =
                Bootstrap.startXService(AppContextHolder.getInstance().getContext(), "loginIMService");
        Bootstrap.initAlarmService(AppContextHolder.getInstance().getContext(), "loginIMService");
        // BIND_AUTO_CREATE keeps the service alive for as long as this binding exists.
        AppContextHolder.getInstance().getContext().bindService(intent, mGlobleIMConnection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void unbindGlobleImService() {
        Bootstrap.stopXService(AppContextHolder.getInstance().getContext());
        try {
            // Android throws when unbinding a connection that is not bound; the empty catch lets
            // this run even if bindGlobleIMService never did.
            AppContextHolder.getInstance().getContext().unbindService(mGlobleIMConnection);
        } catch (Exception e) {

        }
    }
}
