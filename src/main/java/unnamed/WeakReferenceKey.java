/*
 * A weak reference usable as a set or map key, matching referents by identity.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakReferenceKey<T> extends WeakReference<T> {
    private final int hash;

    public WeakReferenceKey(T referent) {
        super(referent);
        // The identity hash is captured now so hashCode stays the same after the referent is
        // collected.
        hash = System.identityHashCode(referent);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        WeakReferenceKey another = (WeakReferenceKey) obj;
        // once both referents are cleared, fall back to the referents' hashes kept at construction
        if (get() == null && another.get() == null) {
            return hashCode() == another.hashCode();
        }
        // Two live keys are equal only for the same object.
        return get() == another.get();
    }
}
