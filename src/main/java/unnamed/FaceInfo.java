package unnamed;

/**
 * Parameters of face detection and tracking.
 */
public class FaceInfo extends BaseParams {
    public int maxFaces;
    public float keypointsStableCoef;
    public int poseEstimationType;
    public float poseStableCoef;
    public boolean detectSingleFrame;
    public boolean imageQualityController;
    public boolean useNpd;
    public boolean npdAccelerate;
    public boolean asynchronousFaceDetect;
    public boolean supperStableMode;
    public double fov;
    public double zFar;
    public double zNear;
    public boolean saveFeatures;
    public boolean asynchronousSaveFeatures;
    public boolean faceDetectDebugOn;
    public String debugOutput;
}
