// Stand-in for the GL filter library: a node that renders a texture and hands it to its targets. No GL work is done.
package project.android.imageprocessing.input;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

public class GLTextureOutputRenderer {
    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int curRotation;
    protected boolean useNewViewPort;
    protected FloatBuffer renderVertices = floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    protected FloatBuffer[] textureVertices = new FloatBuffer[]{
            floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f}),
            floats(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f}),
            floats(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f}),
            floats(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f})};
    protected GLFrameBuffer glFrameBuffer = new GLFrameBuffer();
    protected final Object listLock = new Object();
    protected List<GLTextureInputRenderer> targets = new ArrayList<>();
    private int mWidth;
    private int mHeight;
    private boolean mSizeChanged;

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public void setWidth(int width) {
        mSizeChanged |= width != mWidth;
        mWidth = width;
    }

    public void setHeight(int height) {
        mSizeChanged |= height != mHeight;
        mHeight = height;
    }

    public float getBackgroundRed() { return 0f; }

    public float getBackgroundGreen() { return 0f; }

    public float getBackgroundBlue() { return 0f; }

    public float getBackgroundAlpha() { return 1f; }

    public void rotateClockwise90Degrees(int times) {
        curRotation = (curRotation + times) % 4;
        mSizeChanged = true;
    }

    public void markAsDirty() {
    }

    public void reInitialize() {
        initWithGLContext();
    }

    protected void initWithGLContext() {
    }

    protected void handleSizeChange() {
    }

    protected void passShaderValues() {
    }

    protected void drawSub() {
        passShaderValues();
    }

    protected String getVertexShader() {
        return "";
    }

    protected String getFragmentShader() {
        return "";
    }

    /**
     * Draws (here: nothing) and hands the output texture to every target.
     */
    public void onDrawFrame() {
        if (mSizeChanged) {
            mSizeChanged = false;
            handleSizeChange();
        }
        drawSub();
        synchronized (listLock) {
            for (GLTextureInputRenderer target : targets) {
                target.newTextureReady(glFrameBuffer.getTexture_out()[0], this, true);
            }
        }
    }

    public void unlockRenderBuffer() {
    }

    public void destroy() {
        synchronized (listLock) {
            targets.clear();
        }
    }
}
