package com.talvetra.im.client.debugger;

public class LogerFactoryImpl implements LogerFactory {

    @Override
    public Loger newLoger(String tag) {
        return new LogerImpl(tag);
    }
}
