package unnamed;

/**
 * Result of the face rig step.
 */
public class FaceResult {
    public int retState;
    public float[] facerigScores;
    public byte[] facerigFeature;
    public int meanState;
}
