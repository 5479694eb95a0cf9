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
    public static int[] t = {android.R.attr.titleTextAppearance, android.R.attr.subtitleTextAppearance};
    private final ViewGroup parent;
    /** The bar; its child 0 is the content layout. */
    public final ViewGroup c;
    /** Duration: -2 indefinite, -1 short, 0 long, or milliseconds. */
    public int e;
    /** Whether the bar has an action. */
    public boolean s;
    public final AccessibilityManager r;
    /** Shows the bar by adding it to the parent and dismisses it by removing it. */
    public final SnackbarCallback m = new SnackbarCallback() {
        @Override
        public void show() {
            if (c.getParent() == null) {
                parent.addView(c);
            }
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(c);
        }
    };

    public Snackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        this.parent = parent;
        c = new FrameLayout(context);
        c.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        c.addView(content);
        r = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
