package com.talvetra.molive.impb.eventdispatcher;

/**
 * @description IM分配内部消息广播
 */
public class IMStatusDispatcher {

}
