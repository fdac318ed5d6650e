package com.talvetra.molive.impb.eventdispatcher;

/**
 * IM connection status posted by IMStatusWarnDispatcher.
 */
public class IMStatusWarnEvent {

    public final int type;

    public IMStatusWarnEvent(int type) {
        this.type = type;
    }
}
