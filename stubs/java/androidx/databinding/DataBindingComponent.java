// Stand-in for AndroidX data binding's DataBindingComponent: the binding adapters a binding may use.
package androidx.databinding;

public interface DataBindingComponent {
}
