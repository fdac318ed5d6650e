// Stands in for the player fork's IMediaPlayer contract (no artifact available).
package tv.danmaku.ijk.media.momoplayer;

public interface IMediaPlayer {

    long getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListenerWithInfo {
        boolean onError(IMediaPlayer mp, int what, int extra);

        boolean onError(IMediaPlayer mp, int what, int extra, String message);
    }

    interface OnInfoListenerWithInfo {
        boolean onInfo(IMediaPlayer mp, int what, int extra);

        boolean onInfo(IMediaPlayer mp, int what, int extra, String message);
    }
}
