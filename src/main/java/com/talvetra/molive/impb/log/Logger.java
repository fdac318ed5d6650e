package com.talvetra.molive.impb.log;

import com.talvetra.im.client.debugger.LogerImpl;

/**
 * Logger of the IM service classes, tagged with a name or with the owner's class name.
 */
public class Logger extends LogerImpl {

    public Logger(String tag) {
        super(tag);
    }

    public Logger(Object owner) {
        super(owner.getClass().getSimpleName());
    }
}
