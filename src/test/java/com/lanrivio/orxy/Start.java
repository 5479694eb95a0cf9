/*
 * Runs the app as a JUnit test: it launches the main screen, then carries out each
 * whitespace-separated step of the "taps" property. Each step is followed by idling Host and
 * printing what is visible. Static controllers track the main screen and any Settings screen
 * opened over it, along with the request code of another app's pending screen. print calls settle
 * first, which turns started-for-result intents into a real Settings screen or a pending request.
 * settle also delivers a finished Settings screen's result back to the main screen in Android's
 * callback order.
 */
package com.lanrivio.orxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts Orxy in Robolectric, its host here, and prints what the screen shows after launch and
 * after each step of -Dtaps (the README lists the steps). Not a test: Surefire's default run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.class, Host.Sockets.class})
public class Start {
    // Controller of the main screen; null after close.
    private static ActivityController<OrxyActivity> main;
    /** The app's own screen opened over the main screen, and the request code it came with. */
    private static ActivityController<Settings> settings;
    // Request code Settings was started with, passed back to the main screen's onActivityResult
    // when Settings finishes.
    private static int settingsRequest;
    /** Request code of the last screen of another app started for a result; -1 once answered. */
    private static int request = -1;
    // The IntentSender request already taken up, compared by identity so the same one is not noted
    // twice.
    private static ShadowActivity.IntentSenderRequest sender;

    @Test
    public void start() {
        Host.reset();
        launch();
        Host.idle(500);
        print("launch");
        // A missing property gives no steps, and so does a value still beginning with "${".
        String taps = System.getProperty("taps", "");
        for (String step : taps.startsWith("${") ? new String[0] : taps.trim().split("\\s+")) {
            // Splitting a blank string yields one empty step, which is skipped.
            if (step.isEmpty()) {
                continue;
            } else if (step.startsWith("wait:")) {
                // "wait:N" idles N seconds; for example "wait:5" runs 5000 ms. A non-numeric N
                // throws NumberFormatException.
                Host.idle(Long.parseLong(step.substring(5)) * 1000);
            } else if (step.equals("anonify")) {
                Host.installAnonify();
            } else {
                step(step);
                // Every other step gets one second of idling so posted work settles before
                // printing.
                Host.idle(1000);
            }
            print(step);
        }
        Host.kill();
    }

    private static void step(String step) {
        switch (step) {
            case "ok":
            case "cancel":
                // "ok" and "cancel" answer whichever screen of another app is waiting.
                answer(step.equals("ok"));
                break;
            case "back":
                // Back closes a showing dialog first, and only otherwise reaches the top screen.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "boot":
                // The device restarts: the screens close and the service ends with the process.
                close();
                Host.kill();
                Host.reset();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                break;
            case "launch":
                launch();
                break;
            case "recreate":
                main.recreate();
                break;
            default:
                tap(step);
        }
    }

    private static Activity top() {
        // Settings, when open, lies over the main screen and is the one on top.
        return settings != null ? settings.get() : main != null ? main.get() : null;
    }

    private static void launch() {
        // Any screens still open are torn down before a new main screen is built.
        close();
        main = Robolectric.buildActivity(OrxyActivity.class).setup();
    }

    private static void close() {
        // With Settings open, settle has already paused and stopped the main screen, so it only
        // needs destroy.
        if (settings != null) {
            settings.pause().stop().destroy();
            main.destroy();
        } else if (main != null) {
            main.pause().stop().destroy();
        }
        settings = null;
        main = null;
    }

    /** Answers the screen of another app as that app would; the purchase screen stays unpaid. */
    private static void answer(boolean ok) {
        // -1 means nothing is waiting.
        if (request < 0) {
            System.out.println("no screen of another app waits for an answer");
            return;
        }
        // Request 0 gets a "result" extra of -1 for ok and 0 for cancel. Any other code always
        // gets RESPONSE_CODE 1, so "ok" on request 1001 still returns RESULT_CANCELED.
        Intent data = request == 0 ? new Intent().putExtra("result", ok ? -1 : 0) : new Intent().putExtra("RESPONSE_CODE", 1);
        main.get().onActivityResult(request, ok && request == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // Cleared so a repeated answer reports that nothing waits.
        request = -1;
    }

    /** Opens the app's own screens that were started, closes a finished one and notes other apps' screens. */
    private static void settle() {
        // Follows Android's order for returning from a screen: Settings pauses, the main screen
        // restarts and gets the result before resuming, then Settings stops and is destroyed.
        if (settings != null && settings.get().isFinishing()) {
            ShadowActivity closing = shadowOf(settings.get());
            settings.pause();
            main.restart();
            main.get().onActivityResult(settingsRequest, closing.getResultCode(), closing.getResultIntent());
            main.resume();
            settings.stop().destroy();
            settings = null;
        }
        if (main == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(main.get());
        // Drains every started-for-result intent. Settings is built from its intent, with the main
        // screen paused before and stopped after, while any other app's screen just records its
        // request code, the last one winning.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        while (next != null) {
            if (new ComponentName(main.get(), Settings.class).equals(next.intent.getComponent())) {
                main.pause();
                settings = Robolectric.buildActivity(Settings.class, next.intent).setup();
                settingsRequest = next.requestCode;
                main.stop();
            } else {
                request = next.requestCode;
            }
            next = shadow.getNextStartedActivityForResult();
        }
        // The shadow keeps returning the last sender request, so only a new object counts as a new
        // request.
        ShadowActivity.IntentSenderRequest last = shadow.getLastIntentSenderRequest();
        if (last != null && last != sender) {
            sender = last;
            request = last.requestCode;
        }
    }

    private static void tap(String name) {
        Activity activity = top();
        // On Settings, a preference whose key matches the step is clicked before any view id is
        // tried.
        if (activity instanceof Settings) {
            PreferenceScreen screen = ((Settings) activity).getPreferenceScreen();
            Preference preference = screen.findPreference(name);
            if (preference != null) {
                preference.performClick(screen);
                return;
            }
        }
        // The name is looked up as an id in the app's package first, then among Android's ids; 0
        // means neither has it.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched before the screen, so its buttons win over views with the
        // same id.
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

    private static void print(String step) {
        // Settling first makes sure the screen printed is the one that is now on top.
        settle();
        StringBuilder out = new StringBuilder("== after " + step + " ==\n");
        Activity activity = top();
        // Settings prints each preference's title, a box for two-state ones, and the chosen set
        // for multi-select ones.
        if (activity instanceof Settings) {
            PreferenceScreen screen = ((Settings) activity).getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference preference = screen.getPreference(i);
                out.append("  ");
                if (preference instanceof TwoStatePreference) {
                    out.append(((TwoStatePreference) preference).isChecked() ? "[x] " : "[ ] ");
                }
                out.append(preference.getTitle());
                if (preference instanceof MultiSelectListPreference) {
                    out.append(' ').append(((MultiSelectListPreference) preference).getValues());
                }
                out.append('\n');
            }
        } else if (activity != null) {
            texts(activity.getWindow().getDecorView(), out);
        }
        // A showing dialog is printed after the screen beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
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
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-activity queue so each started intent is printed once.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null) {
            out.append("started: ").append(next).append('\n');
            next = shadowOf(app).getNextStartedActivity();
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // The latest toast is printed whenever one exists.
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with text print their text, marked when they are checkable; other views print
        // a content description in brackets, if they have one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ");
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
            }
            out.append(((TextView) view).getText()).append('\n');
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
