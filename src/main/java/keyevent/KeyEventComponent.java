package keyevent;

import android.view.KeyEvent;

/**
 * An activity that can hand a key event on to the platform's own dispatch.
 */
public interface KeyEventComponent {
    boolean superDispatchKeyEvent(KeyEvent event);
}
