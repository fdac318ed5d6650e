package com.talvetra.im.client.debugger;

/**
 * Makes the loggers of the IM client's classes.
 */
public interface LogerFactory {

    Loger newLoger(String tag);
}
