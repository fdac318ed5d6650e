// Stand-in for the GL frame buffer object of the GL filter library; holds texture ids only.
package project.android.imageprocessing;

public class GLFrameBuffer {
    private final int[] mTextureOut = new int[]{0};

    public int[] getTexture_out() {
        return mTextureOut;
    }
}
