/*
 * Plain serializable record of one recorded fragment, holding its video path, name and duration.
 * Until set, they are null, null and 0. The duration accessors read and write fragmentDuration.
 */
package com.talvetra.moment.model;

import java.io.Serializable;

public class VideoFragment implements Serializable {
    private String videoPath = null;
    private String fragmentName = null;
    private long fragmentDuration = 0;

    public VideoFragment() {
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getFragmentName() {
        return this.fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public long getDuration() {
        return this.fragmentDuration;
    }

    public void setDuration(long fragmentDuration) {
        this.fragmentDuration = fragmentDuration;
    }

}
