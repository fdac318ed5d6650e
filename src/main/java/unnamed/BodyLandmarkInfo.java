package unnamed;

/**
 * Body landmarks found in a frame.
 */
public class BodyLandmarkInfo {
}
