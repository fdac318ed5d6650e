package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * The application and its identity (app id, version name, debug flag, account manager class),
 * filled in by XApplication at start.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Application application;
    private int appId;
    private String versionName;
    private boolean debug;
    private String accountManagerClassName;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setAccountManagerClassName(String accountManagerClassName) {
        this.accountManagerClassName = accountManagerClassName;
    }

    public String getAccountManagerClassName() {
        return accountManagerClassName;
    }

    /**
     * The installed package's version code.
     */
    public int getClientVersion() {
        return AppInfo.getAppVersionCode();
    }
}
