// Stands in for the support library's SpringForce (support-dynamic-animation is not served): only the members the code calls.
package android.support.animation;

public final class SpringForce {
    public SpringForce(float finalPosition) {
    }

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative");
        }
        return this;
    }
}
