/*
 * Defines integer codes for IM connection warnings and posts a chosen code as an IMStatusWarnEvent
 * on the shared EventBus instance, so subscribers receive the code and decide how to react.
 */
package com.talvetra.molive.impb.eventdispatcher;

import unnamed.EventBus;

public class IMStatusWarnDispatcher extends IMStatusDispatcher {
    /**
     * IMS错误，停止连接
     */
    public static final int TYPE_WARN_REMOVE = 0;

    /**
     * Socket已经当前服务器业务紧张
     */
    public static final int TYPE_WARN_SOCKET = 1;

    /**
     * Socket当前网络异常
     */
    public static final int TYPE_WARN_NETWORK = 2;

    /**
     * 鉴权，用户资源受限制，推出聊天
     */
    public static final int TYPE_WARN_AUTH = 3;


    public static final int TYPE_WARN_REMOVE_SOCKET = 4;


    public static final int TYPE_WARN_AUTH_NETWORK = 5;

    public static final int TYPE_PLAYERHELPER = 6;

    public static final int TYPE_ERROR_GET_NEW_PORT = 7;

    /**
     * 广播指定类型的IM状态警告
     *
     * @param type 状态类型
     */
    public static void dispatchStatus(int type) {
        // The type is not checked against the constants above, so any int value is posted as
        // given.
        EventBus.getInstance().post(new IMStatusWarnEvent(type));
    }
}
