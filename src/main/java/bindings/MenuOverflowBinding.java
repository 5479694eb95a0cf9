/*
 * Data binding for a view holding three text views, an image view and a root LinearLayout. It maps
 * the views into a five-slot array and passes them to OverflowMenuBinding. The constructor then
 * clears the binding tags and runs a first binding pass immediately.
 */
package bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanrivio.orxy.R;

public class MenuOverflowBinding extends OverflowMenuBinding {
    public static final SparseIntArray idToIndex = new SparseIntArray();
    public long dirtyBits;

    static {
        // Only menu_overflow is mapped by id, to slot 4, the image view. The other slots are
        // filled by ViewDataBinding.mapBindings from the layout's own binding tags.
        MenuOverflowBinding.idToIndex.put(R.id.menu_overflow, 4);
    }

    public MenuOverflowBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, MenuOverflowBinding.mapBindings(bindingComponent, view));
    }

    private MenuOverflowBinding(DataBindingComponent bindingComponent, View view, Object[] object) {
        // Slots 3, 2 and 1 become the title, subtitle and duration texts. The 3 is the local field
        // count, which matches the three observables registered in setTextBindings.
        super(bindingComponent, view, 3, (TextView)object[3], (TextView) object[2], (TextView)object[1], (ImageView)object[4]);
        this.dirtyBits = -1;
        // Clearing the tags removes the markers that mapBindings read.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.durationText.setTag(null);
        ((LinearLayout)object[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Replaces the -1 set above with 16 under the instance lock before the first
            // executePendingBindings call.
            this.dirtyBits = 16;
        }
        this.executePendingBindings();
    }

    private static Object[] mapBindings(DataBindingComponent bindingComponent, View view) {
        Object[] arrobject = new Object[5];
        ViewDataBinding.mapBindings(bindingComponent, view, arrobject, MenuOverflowBinding.idToIndex, true);
        return arrobject;
    }

}
