package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A background music file mixed in from start to end (ms) at the given volume ratio.
 */
public class AudioBackground implements Serializable {
    @SerializedName("path")
    private String bgPath;
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;
    @SerializedName("ratio")
    private float ratio;

    public AudioBackground() {
    }

    public AudioBackground(String bgPath, long start, long end, float ratio) {
        this.bgPath = bgPath;
        this.start = start;
        this.end = end;
        this.ratio = ratio;
    }

    public String getBgPath() {
        return bgPath;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getRatio() {
        return ratio;
    }
}
