package unnamed;

/**
 * Levels of the face warp effects.
 */
public class WarpLevelGroup {
}
