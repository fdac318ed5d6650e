package com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher;

/**
 * 所有的EventDispatcher都需要基于此
 * 编写的原则
 * 里面只能存在 public static void dispatch(BaseEvent event);
 * 每种类型对应不同的Event
 */
public abstract class BaseEventDispatcher {


}
