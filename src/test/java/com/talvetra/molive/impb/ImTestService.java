package com.talvetra.molive.impb;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.ConnectionConfiguration;
import com.talvetra.molive.im.connection.TVConnectionManager;
import com.talvetra.molive.impb.author.PbAuthFactory;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.bean.UserSessionIMServer;
import com.talvetra.molive.impb.packet.PbSendTaskDispatcher;
import com.talvetra.molive.impb.packethandler.PBGroupMsgHandler;

import java.util.Collections;

/**
 * The IM session service joined as TVSessionService.initConnection joins it, for user 1001 with
 * the token and IM port the test sets.
 */
public class ImTestService extends PbBaseSessionService {

    static String token;
    static int port;

    @Override
    public void onCreate() {
        super.onCreate();
        initConnection();
    }

    @Override
    protected AbsConnection initConnection() {
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.setResource("android");
        config.setKeepAliveInterval(10);
        config.setKeepAliveTimeout(30);
        config.setRoleType(3);
        config.setDeviceInfo("device-1");
        config.setUID("1001");
        config.setSessionId(token);
        config.setHost("127.0.0.1");
        config.setPort(port);
        mImjConnection = new PbConnection(config, new PbAuthFactory());
        mImjConnection.registerActionHandler(ProtocolType.getProtocolType('\u0005'), new PBGroupMsgHandler(mImjConnection));
        mSendTaskDispather = PbSendTaskDispatcher.getInstance();
        mSendTaskDispather.initIMJConnection(mImjConnection);
        UserSessionIMServer server = new UserSessionIMServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        mImjManager = new TVConnectionManager(this, Collections.singletonList(server));
        mImjConnection.addConnectionEventListener(mImjManager);
        mSendTaskDispather.startDiapatherAndPasued();
        return mImjConnection;
    }

    @Override
    protected void retryAuth() {
    }
}
