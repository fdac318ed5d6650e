/*
 * Wraps a KusoDownProtos.FeedNotice protobuf message as a BaseEvent, so it can be posted on the
 * bus.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.eventpb;

import com.talvetra.molive.impb.bean.KusoDownProtos;

public class PbFeedNoticeEvent extends PbBaseMessage<KusoDownProtos.FeedNotice> {

    public PbFeedNoticeEvent(KusoDownProtos.FeedNotice feedNotice) {
        super(feedNotice);
    }
}
