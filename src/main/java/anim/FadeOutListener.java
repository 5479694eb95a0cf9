package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * At the end of a fade-out, takes the leaving view out of the layout (GONE), then runs after.
 */
public class FadeOutListener extends AnimatorListenerAdapter {
    private final View leaving;
    private final Runnable after;

    public FadeOutListener(View leaving, Runnable after) {
        this.leaving = leaving;
        this.after = after;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        leaving.setVisibility(View.GONE);
        after.run();
    }
}
