package compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.i_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.q_2;

import keyevent.KeyEventComponent;
import keyevent.KeyEventDispatch;

abstract public class LifecycleActivity extends Activity implements i_2, KeyEventComponent {
    public k_2 lifecycleRegistry = new k_2(this);

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        k_2 registry = lifecycleRegistry;
        androidx.lifecycle.f_2.b_2 state = androidx.lifecycle.f_2.b_2.CREATED;
        registry.c("markState");
        registry.c("setCurrentState");
        registry.f(state);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View view = this.getWindow().getDecorView();
        if (view != null && KeyEventDispatch.dispatchBeforeHierarchy(view, keyEvent)) {
            return true;
        }
        return KeyEventDispatch.dispatchKeyEvent(this, view, this, keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View view = this.getWindow().getDecorView();
        if (view != null && KeyEventDispatch.dispatchBeforeHierarchy(view, keyEvent)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    @SuppressLint(value={"RestrictedApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        q_2.c(this);
    }
}
