package appcompat;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * A toolbar acting as the action bar: it shows the title and holds the options menu, whose item
 * clicks go to the window callback (the activity).
 */
public class ToolbarActionBar extends ActionBar {
    public final Toolbar toolbar;
    public final Window.Callback callback;
    /** Hands every call on to the given callback. */
    public final Window.Callback wrappedWindowCallback;

    public ToolbarActionBar(Toolbar toolbar, CharSequence title, final Window.Callback callback) {
        this.toolbar = toolbar;
        this.callback = callback;
        toolbar.setTitle(title);
        toolbar.setOnMenuItemClickListener(item -> callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        wrappedWindowCallback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(callback, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** Fills the toolbar's menu anew from the callback's options menu. */
    public void invalidateOptionsMenu() {
        Menu menu = toolbar.getMenu();
        menu.clear();
        if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !callback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }
}
