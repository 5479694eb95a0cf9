// Stand-in for AndroidX data binding's component type that generated bindings take.
package androidx.databinding;

public interface f_2 {
}
