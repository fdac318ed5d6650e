// Stands in for the album picker fork's CaptureStrategy (camera capture settings; the stand-in picker has no camera).
package unnamed;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
