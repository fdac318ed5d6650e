package unnamed;

/**
 * A loaded image and the scale it was loaded at.
 */
public class ImageLoaderInfo {
    public float scaleRatio;
    public ImageFrame frame;
}
