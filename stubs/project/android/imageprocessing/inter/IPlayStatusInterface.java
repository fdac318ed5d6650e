// Stand-in for the GL filter library: a filter that reports its sticker play status.
package project.android.imageprocessing.inter;

public interface IPlayStatusInterface {
    void setPlayStatusChangeListener(MStickerActions.onPlayStatusListener listener);
}
