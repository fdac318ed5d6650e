/*
 * Base class for queued outgoing work: the dispatcher routes it by taskType, calls process with
 * the connection, then calls success or failed.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.im.client.AbsConnection;

/** 发送任务封装类 * 所有队列的消息对象，都必须继承此类     */
public abstract class SendTask {
    /** 任务类型 * */
    public TaskType taskType;
    public boolean isPrepared = false;

    protected void prepared() {
        isPrepared = true;
    }

    public SendTask(TaskType type) {
        taskType = type;
    }
    public abstract boolean process(AbsConnection connection);
    /** 任务发送成功操作 * */
    public abstract void success();
    /** 任务发送失败操作 * */
    public abstract void failed();
}
