package unnamed;

/**
 * One image for the CV engines: size, row step, pixel format and data.
 */
public class ImageFrame {
    public int width;
    public int height;
    public int step;
    public int format;
    public int dataLen;
    public byte[] dataPtr;
}
