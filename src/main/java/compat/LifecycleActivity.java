/*
 * Plain Activity that is its own LifecycleOwner through a LifecycleRegistry and sends key events
 * through KeyEventDispatch. onCreate adds androidx's ReportFragment, which reports this activity's
 * lifecycle events. onSaveInstanceState moves the registry to CREATED before the state is saved.
 * Key events first go to the decor view's pre-hierarchy handling and then to KeyEventDispatch,
 * with this activity as the KeyEventComponent; superDispatchKeyEvent on that component gives the
 * Activity's default handling.
 */
package compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

import keyevent.KeyEventComponent;
import keyevent.KeyEventDispatch;

abstract public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventComponent {
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        lifecycleRegistry.enforceMainThreadIfNeeded("markState");
        lifecycleRegistry.enforceMainThreadIfNeeded("setCurrentState");
        // Runs before super, so the registry is already at CREATED when the Activity writes its
        // saved state.
        lifecycleRegistry.moveToState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View view = this.getWindow().getDecorView();
        if (view != null && KeyEventDispatch.dispatchBeforeHierarchy(view, keyEvent)) {
            return true;
        }
        // When the decor view is null, the pre-hierarchy step is skipped and KeyEventDispatch gets
        // the event directly.
        return KeyEventDispatch.dispatchKeyEvent(this, view, this, keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View view = this.getWindow().getDecorView();
        if (view != null && KeyEventDispatch.dispatchBeforeHierarchy(view, keyEvent)) {
            return true;
        }
        // Shortcuts get the same pre-hierarchy step but then fall back to Activity's own handling
        // rather than to KeyEventDispatch.
        return super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        // Skips this class's override and goes straight to Activity.dispatchKeyEvent.
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    @SuppressLint(value={"RestrictedApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ReportFragment.injectIfNeededIn(this);
    }
}
