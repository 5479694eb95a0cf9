package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.j2;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.lanrivio.orxy.DataBinderMapperImpl;
import com.lanrivio.orxy.R;

abstract public class OverflowMenuBinding extends ViewDataBinding {
    public OverflowMenuBinding(Object object, View view, int n, TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
        super(object, view, n);
        this.titleText = textView;
        this.subtitleText = textView2;
        this.durationText = textView3;
    }

    public j2 helper;
    public final TextView durationText;
    public final TextView subtitleText;
    public final TextView titleText;
    public static final int initialFlags = 0;

    /** The binding of a view inflated from fragment_info. */
    public static OverflowMenuBinding bind(View view) {
        return (OverflowMenuBinding) new DataBinderMapperImpl().getDataBinder(null, view, R.layout.fragment_info);
    }

    /** Shows the texts of helper (b title, c subtitle, d duration) and follows their changes. */
    public void setTextBindings(j2 helper) {
        this.helper = helper;
        updateRegistration((ObservableField<?>) helper.b);
        updateRegistration((ObservableField<?>) helper.c);
        updateRegistration((ObservableField<?>) helper.d);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        if (helper != null) {
            titleText.setText(((ObservableField<String>) helper.b).get());
            subtitleText.setText(((ObservableField<String>) helper.c).get());
            durationText.setText(((ObservableField<String>) helper.d).get());
        }
    }
}
