// Stand-in for Material's FloatingActionButton: a button that shows and hides itself, scaling and fading.
package com.google.android.material.floatingactionbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the button, then tells listener (if any). It animates only when animate is set and the
     * button has been laid out; the listener then hears at the animation's end.
     */
    public void show(final OnVisibilityChangedListener listener, boolean animate) {
        animate().cancel();
        if (animate && isLaidOut()) {
            if (getVisibility() != VISIBLE) {
                setAlpha(0f);
                setScaleX(0f);
                setScaleY(0f);
                setVisibility(VISIBLE);
            }
            run(1f, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onShown(FloatingActionButton.this);
                    }
                }
            });
        } else {
            setVisibility(VISIBLE);
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
            if (listener != null) {
                listener.onShown(this);
            }
        }
    }

    /** Hides the button (GONE), then tells listener (if any); animated as for show. */
    public void hide(final OnVisibilityChangedListener listener, boolean animate) {
        animate().cancel();
        Runnable hidden = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onHidden(FloatingActionButton.this);
                }
            }
        };
        if (animate && isLaidOut() && getVisibility() == VISIBLE) {
            run(0f, hidden);
        } else {
            hidden.run();
        }
    }

    /** Scales and fades to value; end runs when the animation finishes uncancelled. */
    private void run(float value, final Runnable end) {
        animate().alpha(value).scaleX(value).scaleY(value)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            end.run();
                        }
                    }
                });
    }

    /** Hears when a show or hide has finished. */
    public abstract static class OnVisibilityChangedListener {
        public void onShown(FloatingActionButton fab) {
        }

        public void onHidden(FloatingActionButton fab) {
        }
    }
}
