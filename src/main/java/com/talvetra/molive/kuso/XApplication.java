/*
 * Application entry point that sets up the app when the process starts. onCreate first initializes
 * the third-party SDKs: crash reporting, push, sharing, routing and analytics. It then registers
 * the Application with the app's context holders and sets the app id, version name, debug flag and
 * account manager class on AppContextHolder. It also loads the development flag from preferences
 * into AppConfigs, registers the publish navigator and calls into Codec. Android runs onCreate
 * once in every process of the app, so push registration is limited to the main process through
 * shouldInit, while the other initializers run in every process.
 */
package com.talvetra.molive.kuso;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.talvetra.momo.util.jni.Codec;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import unnamed.AppContextHolder;
import unnamed.AppInfo;
import unnamed.CrashKit;
import unnamed.KusoAccountManager;
import unnamed.LogCallback;
import unnamed.MiPushRegistrar;
import unnamed.PreferenceHelper;
import unnamed.PublishLauncher;
import unnamed.PushInitializer;
import unnamed.RouterConfig;
import unnamed.RouterManager;
import unnamed.SharePlatformRegistry;

public class XApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The SDKs are started before AppContext and AppContextHolder are filled in by the lines
        // below.
        initThirdPart();
        AppContext.getInstance().init(this);
        com.talvetra.mmutil.app.AppContext.init(this);
        AppContextHolder.getInstance().setApplication(this);
        AppContextHolder.getInstance().setAppId(14);
        AppContextHolder.getInstance().setVersionName("0.8.1");
        AppContextHolder.getInstance().setDebug(false);
        AppContextHolder.getInstance().setAccountManagerClassName(KusoAccountManager.class.getName());
        // Reads "is_develop_environment" from the "app_preference" store, false when it was never
        // written, and replaces AppConfigs' default of true.
        AppConfigs.getInstance().setDevelopment(PreferenceHelper.open("app_preference").getBoolean("is_develop_environment", false));
        PublishLauncher.Companion.getInstance().registerNavigator();
        Codec.aaa();

    }





    private void initThirdPart() {
        initFabric();
        initMiPush();
        initShare();
        initWMRouter();
        initGrowingIO();
        initLeakCanary();
    }

    private void initLeakCanary(){
    }

    private void initFabric() {
        Fabric.with(this, new CrashKit());
    }

    private void initGrowingIO() {
        String channel = AppInfo.getChannel();
        if (TextUtils.isEmpty(channel)) {
            // An empty or missing channel is reported to analytics as "debug".
            channel = "debug";
        }
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel(channel));
    }

    private void initWMRouter() {
        RouterManager.install(new RouterConfig(this));
    }

    private void initMiPush() {
        //主进程初始化推送
        if(shouldInit()){
            // Only the main process registers for push; PushInitializer below runs in every
            // process.
            MiPushRegistrar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // The log callback discards all messages and errors.
        PushInitializer.init(this, new LogCallback() {
            @Override
            public void onLog(String message) {
            }

            @Override
            public void onLogError(String message, Throwable throwable) {
            }
        });
    }

    private void initShare() {
        SharePlatformRegistry.setWeixinAppId("YOUR_WECHAT_APP_ID");
        SharePlatformRegistry.setQqAppId("YOUR_QQ_APP_ID");
        SharePlatformRegistry.setWeiboAppId("YOUR_WEIBO_APP_KEY");
        // Installs the Weibo SDK with the same app key given to the share registry above.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example",""));
    }

    /**
     * Returns true only when a running-process entry matches both this pid and the package name,
     * which is the main process's default name; secondary processes are named with a ":suffix" and
     * get false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
