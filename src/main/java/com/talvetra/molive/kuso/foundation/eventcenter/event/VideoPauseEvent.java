package com.talvetra.molive.kuso.foundation.eventcenter.event;

/**
 * 视频暂停播放
 */
public class VideoPauseEvent extends BaseEvent {
}
