/*
 * Exposes the LifecycleManager owned by an implementing object.
 */
package unnamed;

public interface LifecycleManagerProvider {
    LifecycleManager getManager();
}
