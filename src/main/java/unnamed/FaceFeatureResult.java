package unnamed;

/**
 * Result of the pet face feature step; status 0 means a feature was made.
 */
public class FaceFeatureResult {
    public int status;
}
