// Stand-in for the GL filter library's sticker callbacks.
package project.android.imageprocessing.inter;

public class MStickerActions {
    public interface onPlayStatusListener {
        void onPlayStatusChanged(int status);
    }
}
