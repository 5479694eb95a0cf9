// Stand-in for AndroidX Lifecycle's Lifecycle: the states an owner moves through.
package androidx.lifecycle;

public abstract class Lifecycle {
    /** Lifecycle states, lowest first. */
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }
}
