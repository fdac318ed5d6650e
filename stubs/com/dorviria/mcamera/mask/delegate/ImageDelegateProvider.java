// Stand-in for the sticker library's image source.
package com.dorviria.mcamera.mask.delegate;

import android.graphics.Bitmap;

public abstract class ImageDelegateProvider {
    public abstract Bitmap getRealBitmap();
}
