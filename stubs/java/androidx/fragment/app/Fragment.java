// Stand-in for AndroidX Fragment: a part of an activity's screen with its own view and lifecycle.
package androidx.fragment.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** Set by every lifecycle hook, so a subclass shows that it called through. */
    public boolean mCalled;
    FragmentActivity activity;
    Bundle arguments;
    /** The state saved by onSaveInstanceState before recreation, handed to onCreateView. */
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
    public final FragmentActivity getActivity() {
        return activity;
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    /** Sets the arguments. */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    /** Started. */
    public void onStart() {
        mCalled = true;
    }

    /** Resumed. */
    public void onResume() {
        mCalled = true;
    }

    /** Stopped. */
    public void onStop() {
        mCalled = true;
    }

    /** Saves state for a recreated instance. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
