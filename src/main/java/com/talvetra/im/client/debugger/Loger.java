package com.talvetra.im.client.debugger;

/**
 * Logger of the IM client.
 */
public interface Loger {

    enum LOG_LEVEL {
        INFO, ERROR, DEBUG, WARNING
    }

    void setTag(String tag);

    void setMsgPrefix(String msgPrefix);

    void i(Object o);

    void d(Object o);

    void w(Object o);

    void e(Throwable throwable);

    void e(String message, Throwable throwable);
}
