package com.talvetra.molive.kuso.foundation.eventcenter.event;

/**
 * 退出编辑页面
 */
public class VideoEditActivityFinishEvent extends BaseEvent {
}
