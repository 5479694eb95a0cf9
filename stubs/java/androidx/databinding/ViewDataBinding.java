// Stand-in for AndroidX data binding's ViewDataBinding: finds a layout's bound views and pushes values into them.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }

    /**
     * Puts view and its descendants into bindings: a root tagged "layout/..." at 0, a view tagged
     * "binding_N" at N, and a view whose id idToIndex maps at that index. The first view found wins.
     */
    public static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings, SparseIntArray idToIndex, boolean isRoot) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : "";
        int index;
        if (isRoot && tag.startsWith("layout/")) {
            index = 0;
        } else if (tag.startsWith("binding_")) {
            index = Integer.parseInt(tag.substring(8));
        } else {
            index = idToIndex.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(bindingComponent, group.getChildAt(i), bindings, idToIndex, false);
            }
        }
    }

    /** Executes the pending bindings now. */
    public void executePendingBindings() {
        executeBindings();
    }

    /** Writes the current values of the bound variables into the views. */
    protected abstract void executeBindings();

    /** Rebinds at once on the main thread; from any other thread the rebind is posted there. */
    protected void requestRebind() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executePendingBindings();
        } else {
            new Handler(Looper.getMainLooper()).post(this::executePendingBindings);
        }
    }

    /** Rebinds this binding whenever field changes. */
    protected void updateRegistration(ObservableField<?> field) {
        field.bindings.add(this);
    }
}
