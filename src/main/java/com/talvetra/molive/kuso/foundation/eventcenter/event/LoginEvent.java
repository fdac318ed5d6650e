package com.talvetra.molive.kuso.foundation.eventcenter.event;

/**
 * 登录事件
 */

public class LoginEvent extends BaseEvent {

}
