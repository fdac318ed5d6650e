package com.talvetra.molive.kuso.gui.chooselocalvideo.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The videos of one media-store bucket; two directories are equal when their bucket ids are.
 */
public class VideoDirectory implements Serializable {
    private int id;
    private String buckedId;
    private String name;
    private String coverPath;
    private long dateAdded;
    private ArrayList<Video> videos = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public void setBuckedId(String buckedId) {
        this.buckedId = buckedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoDirectory)) return false;
        return buckedId != null ? buckedId.equals(((VideoDirectory) o).buckedId) : ((VideoDirectory) o).buckedId == null;
    }

    @Override
    public int hashCode() {
        return buckedId != null ? buckedId.hashCode() : 0;
    }
}
