// Stand-in for AndroidX FragmentActivity: an activity that hosts fragments and runs their lifecycle.
package androidx.fragment.app;

import android.os.Bundle;

import java.util.ArrayList;

import compat.LifecycleActivity;

public class FragmentActivity extends LifecycleActivity {
    private static final String FRAGMENTS = "android:fragments";
    final FragmentManager fragmentManager = new FragmentManager(this);
    boolean started;
    boolean resumed;

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /** Re-creates the saved fragments; their views follow once the content view exists. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Bundle> saved = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList(FRAGMENTS);
        if (saved == null) {
            return;
        }
        for (Bundle b : saved) {
            Fragment f;
            try {
                f = (Fragment) Class.forName(b.getString("class")).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Wraps the failure in IllegalStateException, where the library throws
                // Fragment.InstantiationException.
                throw new IllegalStateException(e);
            }
            f.activity = this;
            f.containerId = b.getInt("id");
            f.tag = b.getString("tag");
            f.arguments = b.getBundle("args");
            f.saved = b.getBundle("state");
            fragmentManager.fragments.add(f);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fragmentManager.bringUp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        fragmentManager.bringUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        fragmentManager.bringUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Fragments are only marked not resumed; the library also calls each fragment's onPause.
        fragmentManager.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        fragmentManager.stop();
    }

    /** Saves each fragment's class, container, tag, arguments and the state from its onSaveInstanceState. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Bundle> list = new ArrayList<>();
        for (Fragment f : fragmentManager.fragments) {
            Bundle b = new Bundle();
            b.putString("class", f.getClass().getName());
            b.putInt("id", f.containerId);
            b.putString("tag", f.tag);
            b.putBundle("args", f.arguments);
            Bundle state = new Bundle();
            // Only this bundle is kept; the library also saves each fragment's view hierarchy
            // state.
            f.onSaveInstanceState(state);
            b.putBundle("state", state);
            list.add(b);
        }
        outState.putParcelableArrayList(FRAGMENTS, list);
    }
}
