/*
 * Abstract binding that holds three TextViews and shows a StatusTexts helper in them.
 * setTextBindings registers the helper's status, progress and summary observables, so a change in
 * any of them leads to a rebind. executeBindings then copies their current values into the title,
 * subtitle and duration views.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanrivio.orxy.DataBinderMapperImpl;
import com.lanrivio.orxy.R;

import app.talvirex.StatusTexts;

abstract public class OverflowMenuBinding extends ViewDataBinding {
    public OverflowMenuBinding(Object object, View view, int n, TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
        super(object, view, n);
        this.titleText = textView;
        this.subtitleText = textView2;
        this.durationText = textView3;
    }

    public StatusTexts helper;
    public final TextView durationText;
    public final TextView subtitleText;
    public final TextView titleText;
    public static final int initialFlags = 0;

    /** The binding of a view inflated from fragment_info. */
    public static OverflowMenuBinding bind(View view) {
        // Passes a null binding component and casts whatever binding the mapper returns for that
        // layout.
        return (OverflowMenuBinding) new DataBinderMapperImpl().getDataBinder(null, view, R.layout.fragment_info);
    }

    /** Shows the texts of helper (status title, progress subtitle, summary duration) and follows their changes. */
    public void setTextBindings(StatusTexts helper) {
        this.helper = helper;
        updateRegistration(helper.status);
        updateRegistration(helper.progress);
        updateRegistration(helper.summary);
        // A rebind is requested at once, so the current values appear without waiting for the next
        // change.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Until setTextBindings has been called, a binding pass leaves the views unchanged.
        if (helper != null) {
            titleText.setText(helper.status.get());
            subtitleText.setText(helper.progress.get());
            durationText.setText(helper.summary.get());
        }
    }
}
