package com.talvetra.molive.kuso.api.bean;

import java.io.Serializable;

/**
 * One image of an image post, with the on-screen spot it is opened from.
 */
public class ImageItemModel implements Serializable {
    private String url;
    private String urlLarge;
    private String path;
    private int type;
    private int originLeft;
    private int originTop;
    private int imageWidth;
    private int imageHeight;
    private int originWidth;
    private int originHeight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlLarge() {
        return urlLarge;
    }

    public void setUrlLarge(String urlLarge) {
        this.urlLarge = urlLarge;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOriginLeft() {
        return originLeft;
    }

    public void setOriginLeft(int originLeft) {
        this.originLeft = originLeft;
    }

    public int getOriginTop() {
        return originTop;
    }

    public void setOriginTop(int originTop) {
        this.originTop = originTop;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }
}
