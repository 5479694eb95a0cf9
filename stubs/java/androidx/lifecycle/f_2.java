// Stand-in for AndroidX Lifecycle's Lifecycle: the states an owner moves through.
package androidx.lifecycle;

public abstract class f_2 {
    /** Lifecycle states, lowest first. */
    public enum b_2 {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }
}
