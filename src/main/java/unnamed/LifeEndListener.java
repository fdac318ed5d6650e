package unnamed;

/**
 * Told by a LifecycleManager when the screen it belongs to ends.
 */
public interface LifeEndListener {
    void onLifeEnd();
}
