// Stand-in for AndroidX data binding's DataBinderMapper: makes the binding of an inflated layout.
package androidx.databinding;

import android.view.View;

import java.util.List;

public abstract class DataBinderMapper {
    /** The mappers of the libraries this one builds on. */
    public abstract List collectDependencies();

    /** The binding of view, inflated from layoutId, or null when this mapper knows no such layout. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
