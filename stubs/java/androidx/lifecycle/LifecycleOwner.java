// Stand-in for AndroidX Lifecycle's LifecycleOwner: a class that has a lifecycle.
package androidx.lifecycle;

public interface LifecycleOwner {
}
