package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.f_2;

import com.lanrivio.orxy.R;

public class MenuOverflowBinding extends OverflowMenuBinding {
    public static final SparseIntArray idToIndex = new SparseIntArray();
    public long dirtyBits;

    static {
        MenuOverflowBinding.idToIndex.put(R.id.menu_overflow, 4);
    }

    public MenuOverflowBinding(f_2 bindingComponent, View view) {
        this(bindingComponent, view, MenuOverflowBinding.mapBindings(bindingComponent, view));
    }

    private MenuOverflowBinding(f_2 bindingComponent, View view, Object[] object) {
        super(bindingComponent, view, 3, (TextView)object[3], (TextView) object[2], (TextView)object[1], (ImageView)object[4]);
        this.dirtyBits = -1;
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.durationText.setTag(null);
        ((LinearLayout)object[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyBits = 16;
        }
        this.g();
    }

    private static Object[] mapBindings(f_2 bindingComponent, View view) {
        Object[] arrobject = new Object[5];
        ViewDataBinding.d(bindingComponent, view, arrobject, MenuOverflowBinding.idToIndex, true);
        return arrobject;
    }

}
