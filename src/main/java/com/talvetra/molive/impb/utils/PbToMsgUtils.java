/*
 * Converts a decoded protobuf Group into app event messages. processGroup walks the group's units
 * and maps each one through getPBSetMsgByUnit. Each converted message is stamped with the group's
 * message id and appended to the caller's list. Only FeedNotice units are recognized and become a
 * PbFeedNoticeEvent; every other unit type maps to null and is skipped.
 */
package com.talvetra.molive.impb.utils;

import android.util.Log;

import com.talvetra.live.core.util.Log4Android;
import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.kuso.foundation.eventcenter.eventpb.PbBaseMessage;
import com.talvetra.molive.kuso.foundation.eventcenter.eventpb.PbFeedNoticeEvent;

import java.util.List;

public class PbToMsgUtils {
    public static final String TAG = PbToMsgUtils.class.getSimpleName();
    /**
     * The list is appended to and never cleared, so an empty group or one with no FeedNotice units
     * leaves it unchanged.
     */
    public static void processGroup(KusoDownProtos.Group group, List<PbBaseMessage> msgP) {
        for (KusoDownProtos.Unit u : group.getUnitsList()) {
            PbBaseMessage unitmsg = getPBSetMsgByUnit(u);
            if (unitmsg == null) {
                continue;
            }
            Log4Android.getInstance().log("MolivePBIM==>PbToMsgUtils-** unitmsgV" + u.getType());
            Log4Android.getInstance().log("MolivePBIM==>PbToMsgUtils-** unitmsgV" + u.getType() + u.toString());
            // Every message produced from one group carries that group's msgid.
            unitmsg.setMsgId(group.getMsgid());
            msgP.add(unitmsg);
        }
    }

    public static PbBaseMessage<?> getPBSetMsgByUnit(KusoDownProtos.Unit msg) {
        PbBaseMessage pbBaseMessage = null;
        Log.d(TAG,"getType:"+msg.getType());
        switch (msg.getType()) {
            case FeedNotice: {
                // The FeedNotice payload sits in an extension field of the Unit, so it is only
                // present if the unit was parsed with a registry that knows FeedNotice.data, as
                // KusoPbConvertUtil's does.
                KusoDownProtos.FeedNotice origin = msg.getExtension(KusoDownProtos.FeedNotice.data);
                pbBaseMessage = new PbFeedNoticeEvent(origin);
                Log.d(TAG,"pbBaseMessage:"+pbBaseMessage.toString());
                break;
            }

            default:
                break;
        }
        return pbBaseMessage;
    }
}
