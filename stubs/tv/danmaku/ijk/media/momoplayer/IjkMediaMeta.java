// Stands in for the player fork's media metadata holder.
package tv.danmaku.ijk.media.momoplayer;

import android.os.Bundle;

public class IjkMediaMeta {
    public Bundle mMediaMeta = new Bundle();
    public IjkStreamMeta mVideoStream = new IjkStreamMeta();
    public IjkStreamMeta mAudioStream = new IjkStreamMeta();
    public int isCached;

    public int getInt(String key) {
        return mMediaMeta.getInt(key);
    }

    public static class IjkStreamMeta {
        public long mBitrate;
        public int mWidth;
        public int mHeight;
    }
}
