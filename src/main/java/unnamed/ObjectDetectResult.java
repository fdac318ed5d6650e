package unnamed;

/**
 * Result of object detection.
 */
public class ObjectDetectResult {
}
