/*
 * Wraps a generated protobuf message as a BaseEvent so it can travel over the event bus. The
 * message comes from the constructor and may be replaced; msgId and serverTime are set separately
 * and stay null and 0 until then.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.eventpb;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent;

public abstract class PbBaseMessage<T extends GeneratedMessageV3> extends BaseEvent {

    private String msgId;
    private T msg;
    private long serverTime;

    public PbBaseMessage(T msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public T getMsg() {
        return msg;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

}
