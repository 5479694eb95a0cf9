package com.lanrivio.orxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts Orxy in Robolectric, its host here, and prints what the screen shows after launch and
 * after each step of -Dtaps: a view's or an open popup's item id name to tap, "wait:N" to run the
 * main looper N seconds, or "anonify" to count Anonify as installed. Not a test: Surefire's
 * default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.class, Host.Sockets.class})
public class Start {
    @Test
    public void start() {
        Host.reset();
        OrxyActivity activity = Robolectric.buildActivity(OrxyActivity.class).setup().get();
        Host.idle(500);
        print("launch", activity);
        String taps = System.getProperty("taps", "");
        for (String step : taps.startsWith("${") ? new String[0] : taps.trim().split("\\s+")) {
            if (step.isEmpty()) {
                continue;
            } else if (step.startsWith("wait:")) {
                Host.idle(Long.parseLong(step.substring(5)) * 1000);
            } else if (step.equals("anonify")) {
                Host.installAnonify();
            } else {
                tap(activity, step);
                Host.idle(1000);
            }
            print(step, activity);
        }
        if (Host.service() != null) {
            Host.controller.destroy();
        }
    }

    private static void tap(OrxyActivity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view != null) {
            view.performClick();
        } else if (popup != null && popup.getMenu().findItem(id) != null) {
            popup.getMenu().performIdentifierAction(id, 0);
            popup.dismiss();
        } else {
            System.out.println("no view or item named " + name);
        }
    }

    private static void print(String step, OrxyActivity activity) {
        StringBuilder out = new StringBuilder("== after " + step + " ==\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            if (dialog instanceof AlertDialog) {
                out.append("  ").append(shadowOf((AlertDialog) dialog).getTitle()).append('\n')
                        .append("  ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
            }
            texts(dialog.getWindow().getDecorView(), out);
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            Menu menu = popup.getMenu();
            out.append("popup:");
            for (int i = 0; i < menu.size(); i++) {
                out.append(" [").append(menu.getItem(i).getTitle()).append(']');
            }
            out.append('\n');
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            out.append("started: ").append(next).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
