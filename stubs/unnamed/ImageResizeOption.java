// Stands in for the album picker fork's size filter: images under minWidth x minHeight or over maxSize bytes are not offered.
package unnamed;

public class ImageResizeOption {
    private final int minWidth;
    private final int minHeight;
    private final long maxSize;

    public ImageResizeOption(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    /** Sizes of 0 are unknown and pass. */
    public boolean accepts(int width, int height, long size) {
        return (width == 0 || width >= minWidth) && (height == 0 || height >= minHeight) && size <= maxSize;
    }
}
