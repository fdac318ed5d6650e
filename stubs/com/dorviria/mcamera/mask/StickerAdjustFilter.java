// Stand-in for the sticker library's GL sticker filter: keeps the stickers it is given, draws nothing.
package com.dorviria.mcamera.mask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerAdjustFilter extends BasicFilter {
    private final List<Sticker> mStickers = new ArrayList<>();
    private boolean mLogo;

    public StickerAdjustFilter(Context context) {
    }

    public void enableLogo() {
        mLogo = true;
    }

    public synchronized void addSticker(Sticker sticker) {
        if (!mStickers.contains(sticker)) {
            mStickers.add(sticker);
        }
    }
}
