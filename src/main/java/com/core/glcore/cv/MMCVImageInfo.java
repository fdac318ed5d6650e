/*
 * Setters put the scale ratio into the loader info, and the destination format and maximum length
 * into the loader parameters. The loaded frame is read back from the loader info. Both objects
 * live as long as the instance and are returned by reference.
 */
package com.core.glcore.cv;

import unnamed.ImageFrame;
import unnamed.ImageLoaderInfo;
import unnamed.ImageBuffer;

public class MMCVImageInfo {
    ImageLoaderInfo imageLoaderInfo = new ImageLoaderInfo();
    ImageBuffer imageLoaderParams = new ImageBuffer();

    public void setScaleRatio_(float scaleRatio){
        imageLoaderInfo.scaleRatio = scaleRatio;
    }

    public void setDstFormat_(int dstformat){ imageLoaderParams.dstFormat = dstformat; }

    public void setMaxLength_(int maxLength){ imageLoaderParams.maxLength = maxLength; }

    public ImageFrame getMmframe()
    {
        return imageLoaderInfo.frame;
    }


    public ImageLoaderInfo getImageLoaderInfo(){ return imageLoaderInfo; }

    public ImageBuffer getImageLoaderParams(){ return imageLoaderParams; }

}
