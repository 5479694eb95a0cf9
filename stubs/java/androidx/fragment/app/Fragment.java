// Stand-in for AndroidX Fragment: a part of an activity's screen with its own view and lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** Set by every lifecycle hook, so a subclass shows that it called through. */
    public boolean D;
    FragmentActivity activity;
    Bundle arguments;
    /** The state saved by N before recreation, handed to onCreateView. */
    Bundle saved;
    View view;
    int containerId;
    String tag;
    boolean created;
    boolean started;
    boolean resumed;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The host activity. */
    public final FragmentActivity f() {
        return activity;
    }

    /** The host activity as a context. */
    public final Context v() {
        return activity;
    }

    public final String z(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    /** Sets the arguments. */
    public void d0(Bundle args) {
        arguments = args;
    }

    /** Started. */
    public void O() {
        D = true;
    }

    /** Resumed. */
    public void M() {
        D = true;
    }

    /** Stopped. */
    public void P() {
        D = true;
    }

    /** Saves state for a recreated instance. */
    public void N(Bundle outState) {
    }
}
