/*
 * Abstract Android service that holds the IM connection, its send-task dispatcher and a
 * PbBaseConnectionManager, and expects all three to be set before binding or login. login runs
 * connectAndLogin on a worker thread through IMConnectAndLoginTask, after checks on the session,
 * the network, authentication and any attempt already running. Success resumes the dispatcher and
 * tells the manager. An auth error marks authentication as failed; any other error disconnects and
 * asks the manager to schedule a relogin. The manager calls back into changHost, saveNewAddress,
 * onDisconnected and onConnectWarn. Destroying the service stops the dispatcher, releases the
 * manager, disconnects and resets IMJStatus.
 */
package com.talvetra.molive.impb;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.ConnectionConfiguration;
import com.talvetra.im.client.exception.AuthErrorException;
import com.talvetra.molive.impb.author.AuthConfigs;
import com.talvetra.molive.impb.bean.BackupIms;
import com.talvetra.molive.impb.log.Logger;
import com.talvetra.molive.impb.packet.PbSendTaskDispatcher;
import com.talvetra.mmutil.NetUtils;
import com.talvetra.mmutil.task.ThreadUtils;

import unnamed.ImLoginState;
import unnamed.ImPreferences;

public abstract class PbBaseSessionService extends Service {

    public static final String PUBLIC_PREFERENCE_KEY_HOST = "im_host";
    public static final String PUBLIC_PREFERENCE_KEY_PORT = "im_port";

    /**
     * Created once in onBind and handed to every client.
     */
    private IMJBinder mBindler;
    public AbsConnection mImjConnection = null;
    public PbSendTaskDispatcher mSendTaskDispather = null;

    private boolean mServiceError = false;
    /**
     * Prevents a second connect task from starting while one is running; the task's finally block
     * resets it.
     */
    private boolean mLogining = false;
    private Logger log = new Logger(this.getClass().getSimpleName());

    protected BackupIms mIMBackups;
    protected PbBaseConnectionManager mImjManager = null;
    protected BroadcastReceiver reStartReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        log.i("onCreate");
        IMJStatus.serviceLanched = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        log.i("onunbind result = " + result);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null checks let destroy run even if these parts were never created.
        if (mSendTaskDispather != null) {
            mSendTaskDispather.stopDispatcher();
        }
        if (mImjManager != null) {
            mImjManager.release();
        }

        // Detaching the manager first stops a disconnect callback, if the connection emits one,
        // from reaching onConnectionDisconnected, which would ask for a relogin.
        if (mImjConnection != null) {
            mImjConnection.removeConnectionEventListener(mImjManager);
            mImjConnection.disconnect();
        }

        IMJStatus.realStatus = false;
        IMJStatus.displayConnected = false;
        IMJStatus.warningString = "IM Service closed";
        IMJStatus.serviceLanched = false;

        AuthConfigs.retsetLiveAuthVersion();
        // reStartReceiver may be null or never registered, in which case unregisterReceiver
        // throws; the exception is ignored.
        try {
            unregisterReceiver(reStartReceiver);
        } catch (Exception e) {
        }
    }

    public void close() {
        // 关闭自己
        stopSelf();
    }

    /**
     * Tears down the send queue, relogin state, id handlers, synchronizer and packet security.
     * Unlike onDestroy, it does not null-check the dispatcher, manager or connection, so all three
     * must exist.
     */
    protected void clearStatus() {
        // 清除发送队列
        mSendTaskDispather.stopDispatcher();
        // 清除自动重连队列
        mImjManager.release();
        // 清除处理器
        mImjConnection.clearAllIdHandler();

        if (mImjConnection.getSynchronizer() != null) {
            mImjConnection.getSynchronizer().destroy();
        }

        if (mImjConnection.getPacketSecurity() != null) {
            mImjConnection.getPacketSecurity().reset();
        }
    }

    /**
     * 登入IM
     */
    protected void login() {
        // Login starts only if the session is logged in, the network is up, the connection is not
        // yet authenticated and no attempt is running. Otherwise the call does nothing, which is
        // how the manager's queued logins become no-ops.
        if (!ImLoginState.getInstance().session.isLoggedIn())
            return;

        if (!NetUtils.isNetworkAvailable())
            return;

        if (mImjConnection.isAuthenticated())
            return;

        if (mLogining)
            return;

        mLogining = true;
        // mLogining is set before the task is submitted, so a second call in between is refused.
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new IMConnectAndLoginTask());
    }

    /**
     * 连接成功后的操作
     */
    protected void onConnectSuccess() {
        // Runs on the worker thread after connectAndLogin returns: resumes queued sends and ends
        // any relogin run in the manager.
        mSendTaskDispather.resumeDiapather();
        mImjManager.reloginSuccess();
        IMJStatus.realStatus = true;
        IMJStatus.displayConnected = true;
    }

    public void retryConnection() {
        this.retryAuth();
    }

    /**
     * Passing true asks the manager to schedule a relogin. The network-loss path passes false
     * because retries wait for the network to return.
     */
    public void onDisconnected(boolean resetConnetor) {
        IMJStatus.realStatus = false;
        this.mSendTaskDispather.pauseDispatcher();
        this.mImjConnection.disconnect();
        if (resetConnetor) {
            this.mImjManager.waitRelogin();
        }

    }

    public PbSendTaskDispatcher getDispather() {
        return this.mSendTaskDispather;
    }

    /**
     * Called whenever the manager raises a warning; queued sends stay stopped until the dispatcher
     * is started again.
     */
    public void onConnectWarn() {
        mSendTaskDispather.stopDispatcher();
    }

    /**
     * Edits the existing configuration in place; the next connectAndLogin uses the new host, not
     * the current socket.
     */
    public void changHost(String host, int port) {
        ConnectionConfiguration configuration = this.mImjConnection.getConfiguration();
        configuration.setHost(host);
        configuration.setPort(port);

    }

    public void saveNewAddress(String host, int port) {
        ImPreferences.put(PUBLIC_PREFERENCE_KEY_HOST, host);
        ImPreferences.put(PUBLIC_PREFERENCE_KEY_PORT, port);
    }

    /**
     * Sets the configuration flag that relogin reads: while it is set, the next address rotation
     * keeps the current host and clears the flag. Does nothing when there is no connection or
     * configuration.
     */
    public void setReconHost(boolean isReconnect) {
        if (mImjConnection == null
                || mImjConnection.getConfiguration() == null)
            return;

        mImjConnection.getConfiguration().setReconHost(isReconnect);
    }

    public boolean isReConHost() {
        if (mImjConnection == null
                || mImjConnection.getConfiguration() == null)
            return false;

        return mImjConnection.getConfiguration().isReconHost();
    }

    /**
     * Reuses one binder. On the error flag or a failed login-state check it stops itself but still
     * returns the binder. Otherwise it drops relogin back to level 0 and tries to log in.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mBindler == null) {
            mBindler = new IMJBinder();
        }

        if (this.mServiceError) {
            this.stopSelf();
            return mBindler;
        }

        if (!ImLoginState.getInstance().session.isLoggedIn()) {
            log.w("#onStartComxmand(), offline, stopself");
            stopSelf();
            return mBindler;
        }

        // Each bind replaces any earlier receiver; when this receiver fires, it calls the
        // subclass's retryAuth.
        reStartReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                retryAuth();
            }
        };

        // demoteRelogin runs before login, so a bind after an auth failure or a long retry run
        // starts from level 0.
        this.mImjManager.demoteRelogin();
        this.login();

        return mBindler;
    }

    public class IMJBinder extends Binder {
        public PbBaseSessionService getService() {
            return PbBaseSessionService.this;
        }

    }

    /**
     * One connect-and-login attempt, run through ThreadUtils, so its calls into the manager happen
     * off the main thread.
     */
    class IMConnectAndLoginTask implements Runnable {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            try {
                ConnectionConfiguration configuration = mImjConnection.getConfiguration();
                log.i("before connect, configuration.host:" + configuration.getHost());
                mImjConnection.connectAndLogin(); // 连接

                onConnectSuccess();

                // 静态引用当前的连接host和port
                IMJStatus.host = configuration.getHost();
                IMJStatus.port = configuration.getPort();
            } catch (Exception e) {
                log.e(e);
                // An auth error leaves no retry scheduled: the manager blocks relogins, the
                // connection is closed and sends stop. Any other exception closes the connection
                // and asks for a relogin.
                if (e instanceof AuthErrorException) {
                    mImjManager.authFailed(e.getMessage());
                    mImjConnection.disconnect();
                    mSendTaskDispather.stopDispatcher();
                } else {
                    onDisconnected(true);
                }
            } finally {
                // Cleared in finally, so a failed attempt never leaves later logins refused.
                // TotalTime records the attempt's duration in milliseconds, whether or not it
                // succeeded.
                mLogining = false;

                IMJStatus.TotalTime = System.currentTimeMillis() - time;
            }
        }

    }

    public boolean isAuthenticated() {
        return mImjConnection.isAuthenticated();
    }

    public String getIMCurrentHost() {
        return this.mImjConnection.getConfiguration().getHost();
    }

    public int getIMCurrentPort() {
        return this.mImjConnection.getConfiguration().getPort();
    }

    /**
     * Called by retryConnection and by the receiver created in onBind.
     */
    protected abstract void retryAuth();

    protected abstract AbsConnection initConnection();

    public PbBaseSessionService getIMHandler() {
        return this;
    }

}
