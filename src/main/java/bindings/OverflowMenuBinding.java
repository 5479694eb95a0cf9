package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.j2;
import androidx.databinding.ViewDataBinding;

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

}
