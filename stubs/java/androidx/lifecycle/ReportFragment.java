// Stand-in for AndroidX Lifecycle's ReportFragment: moves an activity's registry with its lifecycle.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import compat.LifecycleActivity;

public class ReportFragment implements Application.ActivityLifecycleCallbacks {
    /** Registers the callbacks on the activity itself (API 29+). */
    public static void injectIfNeededIn(Activity activity) {
        // Registers on every API level; the library does so only on API 29 and up.
        activity.registerActivityLifecycleCallbacks(new ReportFragment());
    }

    /**
     * Casts without checking; the library skips activities without a lifecycle registry.
     */
    private static void move(Activity activity, Lifecycle.State state) {
        ((LifecycleActivity) activity).lifecycleRegistry.moveToState(state);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        move(activity, Lifecycle.State.CREATED);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        move(activity, Lifecycle.State.STARTED);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        move(activity, Lifecycle.State.RESUMED);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        move(activity, Lifecycle.State.STARTED);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        move(activity, Lifecycle.State.CREATED);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        move(activity, Lifecycle.State.DESTROYED);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
