package unnamed;

/**
 * Parameters of one video frame for the CV processor: face detection plus beauty and warp switches.
 */
public class VideoFrame extends FaceInfo {
    public boolean expressionSwitch;
    public boolean eyeClassifySwitch;
    public boolean beautySwitch;
    public int warpType;
    public boolean multifacesSwitch;
    public float warpLevel1;
    public float warpLevel2;
    public WarpLevelGroup warpLevelGroup;
    public boolean skinSwitch;
    public boolean faceWarpGradualSwitch;
}
