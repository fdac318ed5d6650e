// Stands in for the support library's SpringAnimation (support-dynamic-animation is not served): only the members the code calls.
package android.support.animation;

import android.view.View;

public final class SpringAnimation extends DynamicAnimation<SpringAnimation> {
    public SpringAnimation(View view, ViewProperty property) {
        super(view, property);
    }

    public SpringAnimation setSpring(SpringForce force) {
        return this;
    }
}
