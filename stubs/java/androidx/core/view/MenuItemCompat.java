// Stand-in for AndroidX Core's MenuItemCompat.
package androidx.core.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public final class MenuItemCompat {
    public static ActionProvider getActionProvider(MenuItem item) {
        // Gives the platform provider; the library returns its own ActionProvider type.
        return item.getActionProvider();
    }
}
