package com.talvetra.molive.impb.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sequence ids of outgoing packets, starting at 1 so a push with id 0 never meets a waiting reply.
 */
public class PbIDUtils {

    private static final AtomicInteger seqId = new AtomicInteger();

    public static int nextSeqId() {
        return seqId.incrementAndGet();
    }
}
