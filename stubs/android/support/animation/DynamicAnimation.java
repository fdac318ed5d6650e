// Stands in for the support library's dynamic-animation (support-dynamic-animation is not served): only the members the code calls.
package android.support.animation;

import android.view.View;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    /** A property of a view that an animation drives. */
    public abstract static class ViewProperty {
        final String name;

        protected ViewProperty(String name) {
            this.name = name;
        }

        public abstract void setValue(View view, float value);

        public abstract float getValue(View view);
    }

    final View view;
    final ViewProperty property;
    float startVelocity;

    DynamicAnimation(View view, ViewProperty property) {
        this.view = view;
        this.property = property;
    }

    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return (T) this;
    }
}
