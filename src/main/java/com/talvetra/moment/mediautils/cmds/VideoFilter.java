package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A video filter by type.
 */
public class VideoFilter implements Serializable {
    @SerializedName("type")
    private int filterType;

    public int getFilterType() {
        return filterType;
    }
}
