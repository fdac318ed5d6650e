// Stands in for the album picker fork's LocalImageModel (one picked or uploaded image).
package com.zhihu.matisse.extend;

import java.io.Serializable;

public class LocalImageModel implements Serializable {
    public String imageUrl;
    public String path;
    public int w;
    public int h;
    /** 0 image, 1 gif. */
    public int type;
    public int imageId;
    /** 0 a picked image; 1 the add tile. */
    public int localUseType;
}
