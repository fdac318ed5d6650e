/*
 * Contract for packet handlers: one registers another handler under a key, and one returns a
 * boolean for a packet of type T.
 */
package com.talvetra.im.client;

import com.talvetra.im.client.packet.Packet;

/**
 * 数据报文消息处理器接口。当数据报文消息被解析后由相应的消息处理器处理
 *
 */
public interface IMessageHandler<T extends Packet> {

    void registerHandler(Object key,IMessageHandler tx);
    /**
     *
     * @param packet  装载的数据
     */

    boolean matchReceive(T packet);
}
