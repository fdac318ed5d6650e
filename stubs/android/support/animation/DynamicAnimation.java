// Stands in for the support library's dynamic-animation (support-dynamic-animation is not served): only the members the code calls.
package android.support.animation;

import android.view.View;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    /** A property of a view that an animation drives. */
    public abstract static class ViewProperty {
    }

    DynamicAnimation(View view, ViewProperty property) {
    }

    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        return (T) this;
    }
}
