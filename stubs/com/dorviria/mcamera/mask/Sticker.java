// Stand-in for the sticker library's sticker description (image, size, position, timing).
package com.dorviria.mcamera.mask;

import com.dorviria.mcamera.mask.delegate.ImageDelegateProvider;

public class Sticker {
    private long duration;
    private boolean alwaysShow;
    private boolean showTop;
    private String stickerType;
    private int frameNumber;
    private int imageWidth;
    private int imageHeight;
    private ImageDelegateProvider imageProvider;
    private String imageFolderPath;
    private String imagePreName;
    private int type;
    private int offsetX;
    private int offsetY;

    public void setDuration(long duration) { this.duration = duration; }
    public void setAlwaysShow(boolean alwaysShow) { this.alwaysShow = alwaysShow; }
    public void setShowTop(boolean showTop) { this.showTop = showTop; }
    public void setStickerType(String stickerType) { this.stickerType = stickerType; }
    public void setFrameNumber(int frameNumber) { this.frameNumber = frameNumber; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public void setImageProvider(ImageDelegateProvider provider) { this.imageProvider = provider; }
    public void setImageFolderPath(String path) { this.imageFolderPath = path; }
    public void setImagePreName(String name) { this.imagePreName = name; }
    public void setType(int type) { this.type = type; }
    public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
    public void setOffsetY(int offsetY) { this.offsetY = offsetY; }
    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
}
