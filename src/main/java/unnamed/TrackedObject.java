package unnamed;

/**
 * An object a LifecycleManager keeps a weak reference to for its screen.
 */
public interface TrackedObject {
}
