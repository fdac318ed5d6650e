package unnamed;

/**
 * Parameters of body landmark detection.
 */
public class BodyLandmarkParams extends BaseParams {
    public boolean bodyLandDebugOn;
}
