// Stand-in for AndroidX Lifecycle's LifecycleRegistry: holds the current state of its owner.
package androidx.lifecycle;

import android.os.Looper;

public class k_2 extends f_2 {
    public final i_2 owner;
    public b_2 state = b_2.INITIALIZED;

    public k_2(i_2 owner) {
        this.owner = owner;
    }

    /** Asserts that the named method runs on the main thread. */
    public void c(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    /** Moves the current state. */
    public void f(b_2 newState) {
        state = newState;
    }
}
