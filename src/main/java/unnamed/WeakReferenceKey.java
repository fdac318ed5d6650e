package unnamed;

import java.lang.ref.WeakReference;

/**
 * Equality follows the referents by identity, so keys for the same live object compare equal.
 */
public class WeakReferenceKey<T> extends WeakReference<T> {
    public WeakReferenceKey(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        WeakReferenceKey another = (WeakReferenceKey) obj;
        // once both referents are cleared, fall back to comparing the references themselves
        if (get() == null && another.get() == null) {
            return hashCode() == another.hashCode();
        }
        return get() == another.get();
    }
}
