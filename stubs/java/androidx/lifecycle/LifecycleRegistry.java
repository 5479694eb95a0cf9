// Stand-in for AndroidX Lifecycle's LifecycleRegistry: holds the current state of its owner.
package androidx.lifecycle;

import android.os.Looper;

public class LifecycleRegistry extends Lifecycle {
    public final LifecycleOwner owner;
    public State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    /** Asserts that the named method runs on the main thread. */
    public void enforceMainThreadIfNeeded(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    /** Moves the current state. */
    public void moveToState(State newState) {
        state = newState;
    }
}
