// Stand-in for the sticker library's GL sticker filter: draws nothing.
package com.dorviria.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerAdjustFilter extends BasicFilter {
    public StickerAdjustFilter(Context context) {
    }

    public void enableLogo() {
    }

    public void addSticker(Sticker sticker) {
    }
}
