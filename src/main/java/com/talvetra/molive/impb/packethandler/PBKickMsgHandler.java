/*
 * Handles a server kick: when a packet converts to a Kick message, the connection manager is told
 * to kick, a LogoutEvent of type KICK is dispatched, and the packet is cleared; other packets pass
 * through untouched.
 */
package com.talvetra.molive.impb.packethandler;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.molive.impb.PbBaseConnectionManager;
import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.impb.packet.PbPacket;
import com.talvetra.molive.impb.utils.KusoPbConvertUtil;
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutType;
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher;

import java.io.Closeable;

/**
 * 下线通知处理
 */
public class PBKickMsgHandler implements IMessageHandler<PbPacket>, Closeable {



    private PbBaseConnectionManager manager = null;

    public PBKickMsgHandler(PbBaseConnectionManager manager) {
        this.manager = manager;
    }


    @Override
    public void registerHandler(Object tag, IMessageHandler iMessageHandler) {

    }

    @Override
    public boolean matchReceive(PbPacket pbPacket) {
        // Always reports false, whatever the packet holds.
        liveMessage(pbPacket);
        return false;
    }

    private void liveMessage(PbPacket pbPacket) {
        GeneratedMessageV3 generatedMessage = KusoPbConvertUtil.getGenerateMsgByPacket(pbPacket);
        // instanceof is false for null, so packets that fail to convert are skipped as well.
        if (!(generatedMessage instanceof KusoDownProtos.Kick)) {
            return;
        }
        KusoDownProtos.Kick kick = (KusoDownProtos.Kick) generatedMessage;
        // The manager handles the kick before listeners hear about the logout.
        manager.kick();
        NotifyDispatcher.dispatch(new LogoutEvent(LogoutType.KICK));
        pbPacket.clear();
    }

    @Override
    public void close() {
        manager = null;
    }
}
