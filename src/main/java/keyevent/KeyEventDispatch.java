package keyevent;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key dispatch for LifecycleActivity.
 */
public abstract class KeyEventDispatch {
    /** No view-level unhandled-key listener is registered, so nothing is consumed here. */
    public static boolean dispatchBeforeHierarchy(View view, KeyEvent event) {
        return false;
    }

    /** Keys go through the window and then the activity, as the platform does. */
    public static boolean dispatchKeyEvent(KeyEventComponent component, View view, Activity activity, KeyEvent event) {
        return component.superDispatchKeyEvent(event);
    }
}
