package unnamed;

/**
 * Parameters of body segmentation.
 */
public class SegmentationParams extends BaseParams {
    public boolean reset;
    public boolean segmentDebugOn;
}
