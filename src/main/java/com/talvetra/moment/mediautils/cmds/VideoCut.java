package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A range of one media file, start and end in milliseconds.
 */
public class VideoCut implements Serializable {
    @SerializedName("media")
    private String media;
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;

    public VideoCut() {
    }

    public VideoCut(String media, long start, long end) {
        this.media = media;
        this.start = start;
        this.end = end;
    }

    public String getMedia() {
        return media;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
