package unnamed;

/**
 * CV result of one video frame: the faces, their attributes and the warp points.
 */
public class VideoFrameInfo {
    public FaceTrackInfo[] faces;
    public FaceAttribute[] attributes;
    public float[] srcWarpPoints;
    public float[] dstWarpPoints;
}
