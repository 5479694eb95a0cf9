package appcompat;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.MenuInflater;
import android.view.Window;

/**
 * Holds an AppCompatActivity's action bar and the window it belongs to.
 */
public class AppCompatDelegateImpl {
    public Object host;
    public ActionBar actionBar;
    public Window window;
    public Window.Callback windowCallback;
    public CharSequence title;
    public MenuInflater menuInflater;

    AppCompatDelegateImpl(Activity activity) {
        host = activity;
        window = activity.getWindow();
        windowCallback = window.getCallback();
        title = activity.getTitle();
    }

    /**
     * Makes a WindowDecorActionBar when none is made yet and the theme asks for a window action
     * bar.
     */
    public void initWindowDecorActionBar() {
        if (actionBar != null) {
            return;
        }
        TypedArray a = ((Activity) host).obtainStyledAttributes(new int[]{android.R.attr.windowActionBar});
        boolean wanted = a.getBoolean(0, false);
        a.recycle();
        if (wanted) {
            actionBar = new WindowDecorActionBar();
        }
    }

    public void invalidateOptionsMenu() {
        if (actionBar instanceof ToolbarActionBar) {
            ((ToolbarActionBar) actionBar).invalidateOptionsMenu();
        } else {
            ((Activity) host).invalidateOptionsMenu();
        }
    }
}
