package com.talvetra.molive.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.ConnectionConfiguration;
import com.talvetra.im.client.debugger.LogerFactoryImpl;
import com.talvetra.im.client.sync.SyncPropertiesFactory;
import com.talvetra.molive.im.connection.TVConnectionManager;
import com.talvetra.molive.im.packethandler.HASocketStatusMessage;
import com.talvetra.molive.impb.IMJStatus;
import com.talvetra.molive.impb.PbBaseSessionService;
import com.talvetra.molive.impb.PbConnection;
import com.talvetra.molive.impb.author.AuthConfigs;
import com.talvetra.molive.impb.author.PbAuthFactory;
import com.talvetra.molive.impb.bean.BackupIms;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.bean.UserSession;
import com.talvetra.molive.impb.log.Logger;
import com.talvetra.molive.impb.packet.PbSendTaskDispatcher;
import com.talvetra.molive.impb.packethandler.PBGroupMsgHandler;
import com.talvetra.molive.impb.packethandler.PBKickMsgHandler;
import com.talvetra.molive.kuso.AppConfigs;
import com.talvetra.molive.kuso.api.bean.User;

import java.io.IOException;

import unnamed.AppConfig;
import unnamed.AppContextHolder;
import unnamed.ConfigStore;
import unnamed.DeviceIdentifier;

public class TVSessionService extends PbBaseSessionService {

    private static final String SESSION_KEY = "SSSSS_KEY";
    private static final String SFLAG_KEY = "FFFFFF_KEY";
    public static final String ACTION_LIVE_RESTARTSERVICE = "com.talvetra.im.action.honeyapp.im.restartxmpp";
    /** Only the app itself holds it (signature level), so no other app can send the restart. */
    public static final String PERMISSION_LIVE_RESTARTSERVICE = "com.talvetra.molive.kuso.permission.IM_RESTART";

    private Logger log = new Logger(this);
    private IMJBinder mBindler;

    private UserSession userSession =null;
    private String userClientFlag;
    private boolean mServiceError = false;
    private PBGroupMsgHandler pbGroupMsgHandler;

    private PBKickMsgHandler pbKickMsgHandler;

    /**
     * contentProvider
     **/
    public static final String AUTHORITY = "com_talvetra_honeyapp_db_provider_ImMsgContentProvider";

    public static final Uri CONTENT_URI_IM = Uri.parse("content://" + AUTHORITY + "/im");

    @Override
    protected AbsConnection initConnection() {
        BackupIms backupIms = AppConfigs.getInstance().getImBackUps();
        mIMBackups = backupIms;
        if (backupIms == null || !AppConfig.getInstance().sessionManager.isLoggedIn()) {
            return null;
        }
        UserSession session = new UserSession();
        User user = (User) AppConfig.getInstance().sessionManager.getCurrentAccount().getUser();
        user.generateCFlag();
        session.setCflag(user.getCflag());
        session.setNick(user.getNickname());
        session.setUserid(user.getUid());
        session.setSessionid(user.getToken());
        return initConnection(session, mIMBackups, user.getCflag());
    }

    protected AbsConnection initConnection(UserSession session, BackupIms backupIms, String userClientFlag) {
        AbsConnection.setLogerFactory(new LogerFactoryImpl());
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.setResource("android");
        config.setKeepAliveInterval(10);
        config.setKeepAliveTimeout(30);
        config.setClientVersion(AppContextHolder.getInstance().getClientVersion());
        config.setGuest(false);
        config.setRoleType(3);
        config.setDeviceInfo(DeviceIdentifier.getDeviceUuid());
        Log.i("impb","session.setDeviceInfo:"+DeviceIdentifier.getDeviceUuid());
        userSession = session;
        mIMBackups = backupIms;
        this.userClientFlag = userClientFlag;
        ConfigStore.putString(SESSION_KEY, new Gson().toJson(userSession, UserSession.class));
        ConfigStore.putString(SFLAG_KEY, userClientFlag);
        if(backupIms!=null){
            Log.i("impb","session.getUserid():"+session.getUserid());
            Log.i("impb","session.getHost():"+backupIms.getIms().get(0).getHost());
            Log.i("impb","session.getHost():"+backupIms.getIms().get(0).getPort());
        }
        config.setUID(session.getUserid());
        config.setSessionId(session.getSessionid());
        config.setHost(backupIms.getIms().get(0).getHost());
        config.setPort(backupIms.getIms().get(0).getPort());
        config.setcFlag(this.userClientFlag);
        mImjConnection = new PbConnection(config, new PbAuthFactory());
        mImjConnection.setSyncPropertiesFactory(new SyncPropertiesFactory());

        /**
         * 注册消息处理器
         */
        pbGroupMsgHandler = new PBGroupMsgHandler(mImjConnection);
        mImjConnection.registerActionHandler(ProtocolType.getProtocolType('\u0005'), pbGroupMsgHandler);
        /**
         * 初始化发送任务调度器
         */
        mSendTaskDispather = PbSendTaskDispatcher.getInstance();
        mSendTaskDispather.initIMJConnection(mImjConnection);
        /**
         * 连接管理类 初始化
         */
        mImjManager = new TVConnectionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());
        mImjConnection.addConnectionEventListener(mImjManager);
        mSendTaskDispather.startDiapatherAndPasued();
        pbKickMsgHandler = new PBKickMsgHandler(mImjManager);
        mImjConnection.registerActionHandler(ProtocolType.getProtocolType('\b'), pbKickMsgHandler);
        return mImjConnection;
    }


    @Override
    protected void retryAuth(){
        clearStatus();
        mSendTaskDispather = PbSendTaskDispatcher.getInstance();
            if(mImjConnection==null){//如果mImjConnection为null，则还需要初始化mImjConnection
                try {
                    BackupIms backupIms = AppConfigs.getInstance().getImBackUps();
                    mIMBackups = backupIms;
                    userSession = new Gson().fromJson(ConfigStore.getString(SESSION_KEY,""),UserSession.class);
                    userClientFlag = ConfigStore.getString(SFLAG_KEY,"");
                    if(mIMBackups!=null && userSession!=null){
                        initConnection(userSession, mIMBackups, userClientFlag);
                        login();
                    }
                } catch (Exception e) {
                    Log.e("impb", "retryAuth failed", e);
                }
            }else{
                initConfigs();
                login();
            }
    }

    private void initConfigs(){
        if (mImjManager != null) {
            mImjConnection.removeConnectionEventListener(mImjManager);
            mImjManager.release();
        }
        mSendTaskDispather = PbSendTaskDispatcher.getInstance();
        mSendTaskDispather.initIMJConnection(mImjConnection);
        /**
         * 连接管理类 初始化
         */
        mImjManager = new TVConnectionManager(getIMHandler(), mIMBackups == null ? null : mIMBackups.getIms());
        mImjConnection.addConnectionEventListener(mImjManager);
        pbKickMsgHandler = new PBKickMsgHandler(mImjManager);
        mImjConnection.registerActionHandler(ProtocolType.getProtocolType('\b'), pbKickMsgHandler);
        mSendTaskDispather.startDiapatherAndPasued();
    }

    boolean isConnectd = false;
    @Override
    protected void onConnectSuccess() {
        super.onConnectSuccess();
        isConnectd = true;
        HASocketStatusMessage msg = new HASocketStatusMessage(1);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(msg, HASocketStatusMessage.class);
    }

    public boolean isDisconnctd() {
        return !isConnectd;
    }

    @Override
    public void onDisconnected(boolean resetLogin) {
        IMJStatus.realStatus = false;
        mSendTaskDispather.pauseDispatcher();
        mImjConnection.disconnect();
        if (resetLogin) {
            mImjManager.waitRelogin();
        } else {
            isConnectd = false;
        }
    }

    /**
     * client-->service
     *
     * @param intent
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mBindler == null)
            mBindler = new IMJBinder();
        log.i("obind");
        log.i("PbCommonMessageSessionService: onbind");
        if (mServiceError) {
            stopSelf();
            return null;
        }

        if (!AppConfig.getInstance().sessionManager.isLoggedIn()) {
            log.w("#onStartComxmand(), offline, stopself");
            stopSelf();
            return null;
        }

        if (initConnection() == null) {
            mServiceError = true;
            return  null;
        }
        reStartReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				retryAuth();
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_LIVE_RESTARTSERVICE);
        intentFilter.setPriority(500);
        try {
            this.registerReceiver(reStartReceiver,intentFilter, PERMISSION_LIVE_RESTARTSERVICE, null);
        }catch (Exception e){

        }
        login();
        mImjManager.demoteRelogin();
        return mBindler;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSendTaskDispather!=null) {
            mSendTaskDispather.stopDispatcher();
        }
        if (mImjManager != null) {
            mImjManager.release();
        }
        if (mImjConnection != null) {
            mImjConnection.removeConnectionEventListener(mImjManager);
            mImjConnection.disconnect();
        }

        try {
            if (false) {
                throw (IOException) null;
            }
            if (pbGroupMsgHandler != null) pbGroupMsgHandler.close();
            if (pbKickMsgHandler	 != null) pbKickMsgHandler.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        IMJStatus.realStatus = false;
        IMJStatus.displayConnected = false;
        IMJStatus.warningString = "IM Service closed";
        IMJStatus.serviceLanched = false;
        AuthConfigs.retsetLiveAuthVersion();
        try {
            unregisterReceiver(reStartReceiver);
        }catch (Exception e){

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.i("startCommand");
        if (intent == null || !intent.hasExtra(Bootstrap.STARTUP_ACTION_NAME))
            return START_NOT_STICKY;

        return super.onStartCommand(intent, flags, startId);
    }
}
