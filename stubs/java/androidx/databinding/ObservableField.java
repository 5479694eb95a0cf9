// Stand-in for AndroidX data binding's ObservableField: a value whose changes rebind the views bound to it.
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ObservableField<T> {
    /** The bindings showing this field, weakly held so that a dropped view's binding is let go. */
    final Set<ViewDataBinding> bindings = Collections.newSetFromMap(new WeakHashMap<ViewDataBinding, Boolean>());
    private T value;

    public T get() {
        return value;
    }

    /** Stores value and, when it is a different object, rebinds every binding that shows this field. */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            for (ViewDataBinding binding : new ArrayList<>(bindings)) {
                binding.requestRebind();
            }
        }
    }
}
