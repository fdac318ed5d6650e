package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Plays the range start..end (ms of the source) at speed times the normal rate.
 */
public class TimeRangeScale implements Serializable {
    @SerializedName("start")
    private long start;
    @SerializedName("end")
    private long end;
    @SerializedName("speed")
    private float speed;

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public float getSpeed() {
        return speed;
    }
}
