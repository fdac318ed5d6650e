// Stands in for the album picker fork's CaptureStrategy (camera capture settings; the stand-in picker has no camera).
package unnamed;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
