/*
 * Carries the deleted VideoItemModel to subscribers; the constructor sets it, and both the setter
 * and the public field can replace it later.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.event;

import com.talvetra.molive.kuso.api.bean.VideoItemModel;

/**
 * 删除作品成功
 */
public class OpusDeleteSuccessEvent extends BaseEvent {

    public VideoItemModel videoItemModel;

    public VideoItemModel getVideoItemModel() {
        return videoItemModel;
    }

    public void setVideoItemModel(VideoItemModel videoItemModel) {
        this.videoItemModel = videoItemModel;
    }

    public OpusDeleteSuccessEvent(VideoItemModel videoItemModel) {
        this.videoItemModel = videoItemModel;
    }
}
