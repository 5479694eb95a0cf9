// Stand-in for AndroidX FragmentManager: an activity's fragments and their pending transactions.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity activity;
    /** Added fragments, oldest first. */
    final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<BackStackRecord> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable exec = this::executePendingTransactions;
    private boolean executing;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** The fragment last added to the container, or null. */
    public Fragment findFragmentById(int containerId) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).containerId == containerId) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public boolean execPendingActions(boolean allowStateLoss) {
        return executePendingTransactions();
    }

    /**
     * Runs pending transactions now. One committed while another runs (say from an onCreateView)
     * runs after it, once the new view is in place.
     */
    public boolean executePendingTransactions() {
        if (executing || pending.isEmpty()) {
            return false;
        }
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
        } finally {
            executing = false;
        }
        return true;
    }

    void enqueue(BackStackRecord record) {
        pending.add(record);
        handler.post(exec);
    }

    void add(Fragment f, int enterAnim) {
        f.activity = activity;
        fragments.add(f);
        View v = createView(f);
        if (v != null && enterAnim != 0) {
            v.startAnimation(AnimationUtils.loadAnimation(activity, enterAnim));
        }
        moveToState(f);
    }

    /** Inflates the fragment's view into its container, looked up in the activity now. */
    View createView(Fragment f) {
        ViewGroup container = activity.findViewById(f.containerId);
        f.view = f.onCreateView(activity.getLayoutInflater(), container, f.saved);
        f.saved = null;
        f.created = true;
        if (f.view != null && container != null) {
            container.addView(f.view);
        }
        return f.view;
    }

    /** Starts and resumes the fragment as far as the activity is. */
    void moveToState(Fragment f) {
        if (activity.started && !f.started) {
            f.started = true;
            f.onStart();
        }
        if (activity.resumed && !f.resumed) {
            f.resumed = true;
            f.onResume();
        }
    }

    /** Creates views still missing (restored fragments) and brings every fragment up. */
    void bringUp() {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (!f.created && activity.findViewById(f.containerId) != null) {
                createView(f);
            }
            if (f.created) {
                moveToState(f);
            }
        }
    }

    void pause() {
        for (Fragment f : fragments) {
            f.resumed = false;
        }
    }

    void stop() {
        for (Fragment f : new ArrayList<>(fragments)) {
            stop(f);
        }
    }

    private static void stop(Fragment f) {
        if (f.started) {
            f.started = f.resumed = false;
            f.onStop();
        }
    }

    /** Stops the fragment and takes its view out, with the fragments whose views lie inside it. */
    void remove(Fragment f, int exitAnim) {
        stop(f);
        fragments.remove(f);
        final View v = f.view;
        if (v == null) {
            return;
        }
        for (Fragment inner : new ArrayList<>(fragments)) {
            if (fragments.contains(inner) && inner.view != null && isInside(inner.view, v)) {
                remove(inner, 0);
            }
        }
        final ViewGroup parent = (ViewGroup) v.getParent();
        if (parent == null) {
            return;
        }
        if (exitAnim != 0) {
            // The view stays drawn while it animates out, then leaves for good.
            Animation anim = AnimationUtils.loadAnimation(activity, exitAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    parent.post(() -> parent.endViewTransition(v));
                }
            });
            parent.startViewTransition(v);
            v.startAnimation(anim);
        }
        parent.removeView(v);
    }

    private static boolean isInside(View view, View ancestor) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
