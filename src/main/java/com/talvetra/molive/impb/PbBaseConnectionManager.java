/*
 * Drives IM reconnection and connection-status warnings for a session service. When the service
 * reports a disconnect, waitRelogin enters relogin. Relogin posts delayed login messages on a
 * main-looper Handler according to a table of retry levels and rotates through server addresses,
 * until the table runs out and a final status is dispatched. A registered connectivity receiver
 * stops retries when mobile or Wi-Fi drops and logs in again when it returns. Warnings go out
 * through IMStatusWarnDispatcher and IMJStatus, and the service is told to stop sending. Success,
 * auth failure and release all clear the retry state through resetConnector.
 */
package com.talvetra.molive.impb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.talvetra.im.client.IConnectionEventListener;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.mmutil.NetUtils;
import com.talvetra.molive.impb.bean.UserSessionIMServer;
import com.talvetra.molive.impb.eventdispatcher.IMStatusWarnDispatcher;
import com.talvetra.molive.impb.log.Logger;
import com.talvetra.molive.impb.packet.PbPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 1.连接失败后的重连，先每隔1秒重试5次，然后每隔5秒重试10次，之后停止重连并提示超时。
 * 2.判断网络是否可用
 * 3.通知界面IM连接状态。
 */
public class PbBaseConnectionManager implements IConnectionEventListener, IMessageHandler<PbPacket> {

    /**
     * Message codes for mHandler: the two SENDWARN codes raise the socket or network warning, and
     * DOLOGIN asks the service to log in.
     */
    protected static final int MSG_CONN_SENDWARN = 0x93;
    protected static final int MSG_NET_SENDWARN = 0x94;
    protected static final int MSG_CONN_DOLOGIN = 0x95;
    /**
     * Warning kinds passed to removeWarningEvent, and as raw status values to
     * IMStatusWarnDispatcher through dispathWarningEvent.
     */
    public static final int REMOVEWARNING_TYPE_DISCONN = 1;
    public static final int REMOVEWARNING_TYPE_NETWORK = 2;
    public static final int REMOVEWARNING_TYPE_OTHER = 3;
    protected PbBaseSessionService mImjHandler = null;
    public static final String SENDWARNING_TYPE_NETWORK = "net_disconnected";
    public static final String SENDWARNING_TYPE_DISCONN = "socket_disconn";
    public static final String SENDWARNING_TYPE_AUTHFAILED = "authfailed";
    private Context mContext = null;
    private NetChangeBrocastReceiver mNetworkChangedBrocastReceiver = null;

    protected Logger log = new Logger(this.getClass().getSimpleName());

    /**
     * Wall-clock start of the current relogin run and the time elapsed since, in milliseconds;
     * resetConnector clears both.
     */
    protected long mStartRelogTime;
    protected long mTotalRelogTime;
    /**
     * @Describe 用户重登录时间设定表
     */
    public enum LEVEL {
        /**
         * Each constant is a wait between login attempts plus how many attempts use that wait;
         * only constants placed in mLevels take part.
         */
        LEVEL_0(1, 5),//********1秒,5次
        LEVEL_1(5, 10),//********5秒,10次
        LEVEL_2(15, 20),//********15秒,20次
        LEVEL_3(30, 20),//********30秒,20次
        LEVEL_5(100, 20),//********100秒,20次
        LEVEL_6(1200, 30),//********20分钟,30次
        ;

        private final int waitTime;

        private final int repeatedCount;

        /**
         * Mutable counter on an enum constant; enum constants are singletons, so every manager in
         * the process shares this count.
         */
        private int count = 0;

        LEVEL(int second, int repeatedCount) {
            this.repeatedCount = repeatedCount;
            this.waitTime = 1000 * second;
            count = 0;
        }

        public int waitTime() {
            return this.waitTime;
        }

        public int repeatedCount() {
            return this.repeatedCount;
        }

        /**
         * Counts one attempt and reports whether it still fits in this level. For LEVEL_0 (5
         * repeats), calls 1 to 5 return true; the 6th returns false and resets the count to 0, so
         * the level is ready for the next cycle.
         */
        public boolean checkCanRepeat() {
            count++;
            if (count <= repeatedCount) {
                return true;
            }
            count = 0;
            return false;
        }

        public void reset() {
            count = 0;
        }

        public int getRepeateCount() {
            return this.count;
        }
    }

    /**
     * Active schedule: five attempts 1 s apart, then ten attempts 5 s apart. mCurrentLevelIndex
     * indexes this array, not the enum.
     */
    protected LEVEL[] mLevels = {LEVEL.LEVEL_0, LEVEL.LEVEL_1};

    protected int mCurrentLevelIndex;
    /**
     * mCurrentAddress is the index in mImserverAddresses of the host relogin last switched to.
     * mRelogCount is the number of attempts in the current run; 0 means the next relogin starts a
     * new run.
     */
    protected int mCurrentAddress = 0;
    protected int mRelogCount = 0;

    protected final static long TIMEOUT_TRY_RELOG = 90 * 1000;

    /**
     * mReallyConnectSuccessful records whether the last login really succeeded.
     * mDisplayConnectSuccessful is what the interface is told, and it turns false whenever a
     * warning is dispatched.
     */
    protected boolean mReallyConnectSuccessful = false;
    protected boolean mDisplayConnectSuccessful = true;

    /**
     * Set once the network or socket warning has been shown, so later calls know which warning to
     * withdraw.
     */
    protected boolean mNetworkDisconntSended = false;
    protected boolean mSocketDisconnectSended = false;

    protected boolean mNetAvailable = true;

    /**
     * Either flag stops waitRelogin from scheduling attempts. mAuthFailed also makes the network
     * receiver ignore changes until reloginSuccess or demoteRelogin clears it.
     */
    boolean mAuthFailed = false;
    boolean mKick = false;

    protected ArrayList<InternetAddress> mImserverAddresses = new ArrayList<InternetAddress>();
    protected Handler mHandler = null;

    /**
     * Registers the connectivity receiver on the service context, so release must be called to
     * unregister it. The handler uses the main looper, so every message, including delayed logins,
     * runs on the main thread.
     */
    public PbBaseConnectionManager(PbBaseSessionService imjHandler) {

        log.i("IMJConnectionManager:pos 1");
        mImjHandler = imjHandler;
        mContext = imjHandler;
        mCurrentLevelIndex = 0;

        mKick = false;
        mNetAvailable = NetUtils.isNetworkAvailable();

        mNetworkChangedBrocastReceiver = new NetChangeBrocastReceiver();
        IntentFilter netState = new IntentFilter();
        netState.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkChangedBrocastReceiver, netState);
        IMJStatus.displayConnected = true;
        IMJStatus.realStatus = false;

        mHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted 2 s after a network loss. If the network came back in the meantime,
                    // this is handled as a reconnect; otherwise the network warning is shown.
                    case MSG_NET_SENDWARN:
                        if (NetUtils.isNetworkAvailable()) {
                            onNetworkConnected();
                        } else {
                            mNetworkDisconntSended = true;
                            dispathWarningEvent(REMOVEWARNING_TYPE_NETWORK);
                        }
                        break;
                    case MSG_CONN_SENDWARN:
                        mSocketDisconnectSended = true;
                        dispathWarningEvent(REMOVEWARNING_TYPE_DISCONN);
                        break;
                    // Delayed login queued by relogin; the service's own guards decide whether it
                    // actually connects.
                    case MSG_CONN_DOLOGIN:
                        mImjHandler.login();
                        break;
                }
            }
        };

    }

    public void release() {
        resetConnector();
        if (mNetworkChangedBrocastReceiver != null) {
            mContext.unregisterReceiver(mNetworkChangedBrocastReceiver);
            mNetworkChangedBrocastReceiver = null;
        }
    }

    public void reloginSuccess() {
        resetConnector();
        removeWarningEvent(REMOVEWARNING_TYPE_DISCONN);
        mReallyConnectSuccessful = true;
        mAuthFailed = false;
    }

    /**
     * Called by the service after a disconnect. Relogin continues from the current level, so
     * repeated disconnects within one run keep advancing through the table.
     */
    public void waitRelogin() {
        mReallyConnectSuccessful = false;
        if (this.mNetAvailable && !mAuthFailed && !mKick)
            relogin(this.mCurrentLevelIndex);
    }

    /**
     * Replaces the address list with the given entries in order; later relogins rotate through
     * them.
     */
    public void initAddress(List<InternetAddress> addresses) {

        mImserverAddresses.clear();

        for (int i = 0; i < addresses.size(); i++) {
            try {
                InternetAddress address = addresses.get(i);
                mImserverAddresses.add(address);
            } catch (Exception e) {
                log.e(e);
            }
        }

    }

    public boolean changeAddress(JSONArray addresss) {
        // The old list is cleared first, so if no entry parses, the list stays empty and the
        // method returns false.
        mImserverAddresses.clear();

        for (int i = 0; i < addresss.length(); i++) {
            try {
                String[] temp = addresss.getString(i).split(":");
                InternetAddress address = new InternetAddress(temp[0], Integer.parseInt(temp[1]));
                mImserverAddresses.add(address);
            } catch (Exception e) {
                log.e(e);
            }
        }

        // The first parsed address is saved to preferences and set on the connection configuration
        // straight away, without reconnecting.
        if (mImserverAddresses.size() > 0) {
            InternetAddress address = mImserverAddresses.get(0);
            mImjHandler.saveNewAddress(address.host, address.port);
            mImjHandler.changHost(address.host, address.port);

            return true;
        }

        return false;
    }

    public void refreshIMServer(List<UserSessionIMServer> IMServer) {
    }

    /**
     * Ends any retry run, then blocks further relogins and network-triggered logins until
     * reloginSuccess or demoteRelogin clears the flag.
     */
    public void authFailed(String reason) {
        resetConnector();
        mAuthFailed = true;
        dispathWarningEvent(REMOVEWARNING_TYPE_OTHER);
    }

    public void kick() {
        mKick = true;
    }

    /**
     * Each call is one attempt: it updates run timing and the warning, may switch server, and then
     * schedules a login or moves to the next level. The argument is only logged; the level
     * actually used is mCurrentLevelIndex.
     */
    protected void relogin(final int levelIndex) {
        log.i("PbRelogin" + levelIndex);

        // The first attempt of a run records its start time and raises the disconnect warning at
        // once. Later attempts raise it again only if none is pending, and they publish the
        // elapsed time in seconds; for example, 12400 ms after the start gives 12.
        if (mRelogCount++ == 0) {
            this.mStartRelogTime = System.currentTimeMillis();
            mHandler.sendEmptyMessage(MSG_CONN_SENDWARN);
            IMJStatus.disconnTotalTime = 0;
        } else {
            if (!mHandler.hasMessages(MSG_CONN_SENDWARN)) {
                mHandler.sendEmptyMessage(MSG_CONN_SENDWARN);
            }

            mTotalRelogTime = System.currentTimeMillis() - mStartRelogTime;
            IMJStatus.disconnTotalTime = mTotalRelogTime / 1000;
        }

        IMJStatus.reloginCount = mRelogCount;

        if ((this.mImserverAddresses != null) && (this.mImserverAddresses.size() > 0)) {
            // Servers rotate on every second attempt and wrap around: with three addresses,
            // attempts 2, 4 and 6 move to index 1, 2 and 0. If the connection's reconnect-host
            // flag is set, that turn keeps the current host and only clears the flag.
            if (mRelogCount % 2 == 0) {
                log.i("changeAddress");
                mCurrentAddress++;
                if (mCurrentAddress > mImserverAddresses.size() - 1) {
                    mCurrentAddress = 0;
                }
                if (mCurrentAddress < mImserverAddresses.size()) {
                    InternetAddress address = mImserverAddresses.get(mCurrentAddress);

                    if (mCurrentAddress > mImserverAddresses.size() - 1) {
                        mCurrentAddress = 0;
                    }

                    if (address != null) {
                        if (mImjHandler.isReConHost()) {
                            mImjHandler.setReconHost(false);
                        } else {
                            mImjHandler.changHost(address.host, address.port);
                        }
                        log.i("changeAddress_host：" + address.host);
                        log.i("changeAddress_port：" + address.port);
                    }
                }
            }
        }

        LEVEL level = this.mLevels[this.mCurrentLevelIndex];

        // Trace with the active table: attempts 1 to 5 schedule a login after 1 s. The 6th moves
        // to level 1 and recurses, so that call counts twice in mRelogCount, and then schedules
        // after 5 s. After ten such attempts, the next call runs past the last level.
        if (level.checkCanRepeat()) {
            this.mHandler.sendEmptyMessageDelayed(MSG_CONN_DOLOGIN, level.waitTime());
        } else {
            this.mCurrentLevelIndex++;

            // Past the last level the run stops: queued logins are cancelled, cancleRelogin resets
            // the clamped index to 0, and status 7 is dispatched.
            if (mCurrentLevelIndex >= mLevels.length) {
                this.mCurrentLevelIndex = (this.mLevels.length - 1);
                cancleRelogin();
                dispathWarningEvent(7);
            } else {
                relogin(this.mCurrentLevelIndex);
            }
        }
    }

    /**
     * Ends a relogin run. It clears the run counters and warning flags, drops any queued login and
     * pending disconnect warning, and marks the display as connected.
     */
    public void resetConnector() {

        mDisplayConnectSuccessful = true;
        mSocketDisconnectSended = false;
        mNetworkDisconntSended = false;
        this.mTotalRelogTime = 0L;
        this.mStartRelogTime = 0L;
        this.mRelogCount = 0;
        cancleRelogin();
        this.mHandler.removeMessages(MSG_CONN_SENDWARN);
    }

    /**
     * Drops the queued login, resets the counters of every level used so far, returns to level 0
     * and dispatches status 4. mRelogCount is left unchanged, so rotation parity and run timing
     * carry on.
     */
    protected void cancleRelogin() {
        this.mHandler.removeMessages(MSG_CONN_DOLOGIN);
        for (int i = 0; i <= mCurrentLevelIndex; i++) {
            this.mLevels[i].reset();
        }
        this.mCurrentLevelIndex = 0;
        IMStatusWarnDispatcher.dispatchStatus(4);
    }

    /**
     * Publishes the status, marks the display as disconnected and has the service stop its send
     * dispatcher.
     */
    private void dispathWarningEvent(int warnType) {

        IMStatusWarnDispatcher.dispatchStatus(warnType);
        mDisplayConnectSuccessful = false;
        IMJStatus.displayConnected = false;
        mImjHandler.onConnectWarn();
    }

    /**
     * Withdrawing the network warning shows the connection as restored only when no socket warning
     * is outstanding. Otherwise, the socket warning is raised again and the method returns before
     * dispatching status 0. The disconnect type dispatches status 4 and then 0.
     */
    private void removeWarningEvent(int type) {
        if (type == REMOVEWARNING_TYPE_DISCONN) {
            mSocketDisconnectSended = false;
            IMStatusWarnDispatcher.dispatchStatus(4);
        } else if (type == REMOVEWARNING_TYPE_NETWORK) {
            mNetworkDisconntSended = false;
            mDisplayConnectSuccessful = !mSocketDisconnectSended;
            if (!mDisplayConnectSuccessful) {
                IMJStatus.displayConnected = false;
                dispathWarningEvent(REMOVEWARNING_TYPE_DISCONN);
                return;
            }
            IMJStatus.displayConnected = true;
            IMJStatus.warningString = "";
            IMStatusWarnDispatcher.dispatchStatus(5);
        }

        IMStatusWarnDispatcher.dispatchStatus(0);
    }

    /**
     * Called on bind: clears the auth-failed block and, if retries had escalated, restarts the
     * schedule from level 0.
     */
    public void demoteRelogin() {
        mAuthFailed = false;
        if (mCurrentLevelIndex > 0) {
            cancleRelogin();
        }
    }

    /**
     * On network loss, pending warnings are replaced by a single network check 2 s later, so a
     * brief drop that recovers in time shows no warning. The connection is closed without
     * scheduling a relogin, and the attempt count restarts from zero.
     */
    private void onNetworkDisconnected() {
        mNetAvailable = false;
        try {
            mHandler.removeMessages(MSG_NET_SENDWARN);
            mHandler.removeMessages(MSG_CONN_SENDWARN);
            mHandler.sendEmptyMessageDelayed(MSG_NET_SENDWARN, 2000);
            this.mImjHandler.onDisconnected(false);
            this.cancleRelogin();
            this.mRelogCount = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Withdraws the network warning if it was shown and, when no other warning remains, restarts
     * the send dispatcher. It then always asks the service to log in.
     */
    private void onNetworkConnected() {
        mNetAvailable = true;
        if (mHandler != null)
            mHandler.removeMessages(MSG_NET_SENDWARN);
        if (mNetworkDisconntSended) {
            removeWarningEvent(REMOVEWARNING_TYPE_NETWORK);
            if (mDisplayConnectSuccessful)
                this.mImjHandler.getDispather().startDiapatherAndPasued();
        }
        this.mImjHandler.login();

    }

    @Override
    public void onConnectSuccess() {
        removeAllWarningEvent();
    }


    @Override
    public void onServerDisconnection(int code, String message) {
    }

    @Override
    public boolean matchReceive(PbPacket packet) {
        return false;
    }

    @Override
    public void registerHandler(Object tag,
                                IMessageHandler handler) {

    }

    @Override
    public void onError(String code, Throwable tx) {

    }

    /**
     * 移除所有错误信息显示
     */
    private void removeAllWarningEvent() {
        removeWarningEvent(REMOVEWARNING_TYPE_DISCONN);
        removeWarningEvent(REMOVEWARNING_TYPE_NETWORK);
    }

    @Override
    public void onConnectionDisconnected() {
        this.mImjHandler.onDisconnected(true);
    }

    class NetChangeBrocastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While authentication has failed, network changes neither disconnect nor log in.
            if (PbBaseConnectionManager.this.mAuthFailed) {
                return;
            }

            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info == null) return;

            boolean isDisconnect = info.getState() == NetworkInfo.State.DISCONNECTED;

            String typename = info.getTypeName();

            PbBaseConnectionManager.this.log.i("Network State Changed ### [" + typename + "], state=" + info.getState());

            // Only mobile and Wi-Fi events count. Of their states, only DISCONNECTED and CONNECTED
            // are acted on; transitional states are ignored.
            if ("mobile".equalsIgnoreCase(typename) || "WIFI".equalsIgnoreCase(typename)) {

                if (isDisconnect) {
                    PbBaseConnectionManager.this.onNetworkDisconnected();
                } else {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        PbBaseConnectionManager.this.onNetworkConnected();
                    }
                }
            }
        }
    }
}
