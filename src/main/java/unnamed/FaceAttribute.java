package unnamed;

/**
 * Per-face attributes: eye closing, expression, skin and the warped landmarks.
 */
public class FaceAttribute {
    public float leftEyeCloseProb;
    public float rightEyeCloseProb;
    public int expression;
    public int[] skinThreshold;
    public float[] warpedLandmarks68;
    public float[] warpedLandmarks96;
    public float[] warpedLandmarks104;
}
