package appcompat;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar acting as the action bar: it shows the title and holds the options menu that the
 * window callback (the activity) fills.
 */
public class ToolbarActionBar extends ActionBar {
    public final Toolbar toolbar;
    /** The window callback as it was handed in. */
    public final Window.Callback wrappedWindowCallback;

    public ToolbarActionBar(Toolbar toolbar, CharSequence title, Window.Callback callback) {
        this.toolbar = toolbar;
        this.wrappedWindowCallback = callback;
        toolbar.setTitle(title);
    }

    /** Fills the toolbar's menu anew from the callback's options menu. */
    public void invalidateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        menu.clear();
        if (!wrappedWindowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !wrappedWindowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }
}
