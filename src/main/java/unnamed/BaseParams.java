package unnamed;

/**
 * Parameters common to every CV call: rotation and mirroring of the frame.
 */
public class BaseParams {
    public int rotateDegree;
    public int restoreDegree;
    public boolean flipedShow;
}
