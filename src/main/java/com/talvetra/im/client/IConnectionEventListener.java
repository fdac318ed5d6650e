package com.talvetra.im.client;

/**
 * 连接事件侦听器
 */
public interface IConnectionEventListener {

    void onConnectionDisconnected();

    void onConnectSuccess();

    void onError(String action, Throwable throwable);

    void onServerDisconnection(int code, String message);
}
