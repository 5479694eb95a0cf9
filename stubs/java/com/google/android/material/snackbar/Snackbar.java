// Stand-in for Material's Snackbar: a bar of content shown at the bottom of a parent view.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import snackbar.SnackbarCallback;

public class Snackbar {
    /**
     * Theme attributes that both must resolve for the mtrl layout to be used. These are platform
     * attributes a theme leaves unset unless it styles this bar, so the design layout is the usual one.
     */
    public static int[] SNACKBAR_CONTENT_STYLE_ATTRS = {android.R.attr.titleTextAppearance, android.R.attr.subtitleTextAppearance};
    private final ViewGroup parent;
    /** The bar; its child 0 is the content layout. */
    public final ViewGroup view;
    /** Duration: -2 indefinite, -1 short, 0 long, or milliseconds. */
    public int duration;
    /** Whether the bar has an action. */
    public boolean hasAction;
    public final AccessibilityManager accessibilityManager;
    /** Shows the bar by adding it to the parent and dismisses it by removing it. */
    public final SnackbarCallback managerCallback = new SnackbarCallback() {
        @Override
        public void show() {
            if (view.getParent() == null) {
                parent.addView(view);
            }
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(view);
        }
    };

    public Snackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        this.parent = parent;
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.addView(content);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
