package unnamed;

/**
 * Options of object detection.
 */
public class ObjectDetectOptions {
}
