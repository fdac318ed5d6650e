package unnamed;

/**
 * How to load an image: target pixel format and longest side.
 */
public class ImageBuffer {
    public int dstFormat;
    public int maxLength;
}
