/*
 * Turns incoming group packets into PbBaseMessage events. A packet that converts to a Groups
 * message is expanded group by group into one list, each message gets the batch's server time and
 * is dispatched through NotifyDispatcher, and the packet is then cleared.
 */
package com.talvetra.molive.impb.packethandler;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.impb.packet.PbPacket;
import com.talvetra.molive.impb.utils.KusoPbConvertUtil;
import com.talvetra.molive.impb.utils.PbToMsgUtils;
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher;
import com.talvetra.molive.kuso.foundation.eventcenter.eventpb.PbBaseMessage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群消息处理
 */
public class PBGroupMsgHandler implements IMessageHandler<PbPacket>, Closeable {


    private AbsConnection connection = null;

    public PBGroupMsgHandler(AbsConnection connection) {
        this.connection = connection;
    }

    @Override
    public void registerHandler(Object tag, IMessageHandler iMessageHandler) {

    }

    @Override
    public boolean matchReceive(PbPacket pbPacket) {
        // Always returns false after handling the packet.
        liveMessage(pbPacket);
        return false;
    }

    private void liveMessage(PbPacket pbPacket) {
        GeneratedMessageV3 generatedMessage = KusoPbConvertUtil.getGenerateMsgByPacket(pbPacket);
        // Packets that convert to any other type, or to null, are ignored and left uncleared.
        if (!(generatedMessage instanceof KusoDownProtos.Groups)) {
            return;
        }
        KusoDownProtos.Groups groups = (KusoDownProtos.Groups) generatedMessage;
        ArrayList<PbBaseMessage> list = new ArrayList<>();
        List<KusoDownProtos.Group> groupList = groups.getGroupsList();
        for (KusoDownProtos.Group group : groupList) {
            // processGroup appends to the shared list, so one group may add several messages or
            // none.
            PbToMsgUtils.processGroup(group, list);
        }
        for (PbBaseMessage pbBaseMessage : list) {
            // Every message from one packet carries the server time of the enclosing Groups
            // message.
            pbBaseMessage.setServerTime(groups.getServerTime());
            NotifyDispatcher.dispatch(pbBaseMessage);
        }
        pbPacket.clear();
        list.clear();
    }

    @Override
    public void close() {
        connection = null;
    }
}
