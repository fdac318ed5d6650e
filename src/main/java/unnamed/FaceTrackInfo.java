package unnamed;

/**
 * One tracked face: landmarks, pose and matrices.
 */
public class FaceTrackInfo {
    public int trackingId;
    public float faceProb;
    public int goodQuality;
    public float origFaceRotateDegree2D;
    public float[] origFaceRect;
    public float[] origLandmarks68;
    public float[] origLandmarks96;
    public float[] origLandmarks104;
    public float faceRotateDegree2d;
    public float[] faceRect;
    public float[] landmarks68;
    public float[] landmarks96;
    public float[] landmarks104;
    public byte[] features;
    public int featuresGoodQuality;
    public float[] eulerAngles;
    public float[] cameraMatrix;
    public float[] rotationMatrix;
    public float[] rotationVector;
    public float[] translationVector;
    public float[] projectionMatrix;
    public float[] modelviewMatrix;
    public float[] projectionMatrixOpengl;
}
