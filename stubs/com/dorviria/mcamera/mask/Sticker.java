// Stand-in for the sticker library's sticker description (image, size, position, timing).
package com.dorviria.mcamera.mask;

import com.dorviria.mcamera.mask.delegate.ImageDelegateProvider;

public class Sticker {
    public void setDuration(long duration) { }
    public void setAlwaysShow(boolean alwaysShow) { }
    public void setShowTop(boolean showTop) { }
    public void setStickerType(String stickerType) { }
    public void setFrameNumber(int frameNumber) { }
    public void setImageWidth(int imageWidth) { }
    public void setImageHeight(int imageHeight) { }
    public void setImageProvider(ImageDelegateProvider provider) { }
    public void setImageFolderPath(String path) { }
    public void setImagePreName(String name) { }
    public void setType(int type) { }
    public void setOffsetX(int offsetX) { }
    public void setOffsetY(int offsetY) { }
}
