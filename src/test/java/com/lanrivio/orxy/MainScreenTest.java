/*
 * Checks the main screen's panels, overflow menu, switches and switch persistence under
 * Robolectric with the Host shadow. Screen resets Host and launches a fresh OrxyActivity before
 * each test, and reaches the info panel through its data binding. Tests act by clicking real
 * views, then idle Host so posted work runs. Results are read from Robolectric shadows: started
 * intents, the latest dialog and popup, and default shared preferences.
 */
package com.lanrivio.orxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.style.URLSpan;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.talvirex.ControlFragment;
import app.talvirex.IdleFragment;

/** The main screen's jobs that need no Tor: panels, menu, switches, log list and recreation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class MainScreenTest extends Screen {
    @Test
    public void mainScreenShowsTitleInfoIdlePanelAndPlay() {
        assertEquals("Orxy", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment) instanceof ControlFragment);
        // status reads the bound title text of the info panel; at launch it must read "off".
        assertEquals("off", status(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IdleFragment);
        assertNotNull(activity.findViewById(R.id.orxify_checkbox));
        assertTrue(activity.findViewById(R.id.play_fab).isShown());
    }

    @Test
    public void overflowMenuSharesShowsLicenceAndOpensSettings() {
        // The overflow button opens a PopupMenu, which Robolectric records as the latest popup.
        activity.findViewById(R.id.menu_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());

        // Share: a chooser for a text/plain intent with share_text.
        popup.getMenu().performIdentifierAction(R.id.share, 0);
        // Share goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getText(R.string.share_text), share.getCharSequenceExtra(Intent.EXTRA_TEXT));

        // About: the licence, its links made clickable.
        popup.getMenu().performIdentifierAction(R.id.about, 0);
        Dialog about = ShadowDialog.getLatestDialog();
        TextView text = about.findViewById(R.id.about_text);
        assertTrue(text.getText().toString().contains("WITHOUT ANY WARRANTY"));
        // URLSpans in the text show that the licence's links were turned into clickable spans.
        assertTrue(((android.text.Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);

        // Settings, for request 1002.
        popup.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void switchesTurnThemselvesOffAndOfferAnonifyOrTheSubscription() {
        CompoundButton orxify = activity.findViewById(R.id.orxify_checkbox);
        // Without Anonify on the host (only the last test installs it), tapping the switch leaves
        // it unchecked and raises a dialog.
        orxify.performClick();
        assertFalse(orxify.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog's button runs before the started
        // intent is read.
        Host.idle(100);
        // The positive answer opens the store page for Anonify.
        assertEquals("market://details?id=com.lanrivio.anonify", shadowOf(activity).getNextStartedActivity().getDataString());

        CompoundButton priv = activity.findViewById(R.id.private_checkbox);
        priv.performClick();
        assertFalse(priv.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The private switch's positive answer starts an IntentSender for request code 1001.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void switchesAreSavedWhenThePanelStopsAndRestoredWhenItShows() {
        // With Anonify installed, the same tap must leave the switch checked.
        Host.installAnonify();
        CompoundButton orxify = activity.findViewById(R.id.orxify_checkbox);
        orxify.performClick();
        assertTrue(orxify.isChecked());
        // Stopping the screen must write the switch state under "orxify" in the default
        // preferences.
        controller.pause().stop();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("orxify", false));
        // Overwrites the saved value, so the unchecked switch after resume can only come from
        // reloading the preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("orxify", false).commit();
        controller.start().resume();
        assertFalse(orxify.isChecked());
    }
}
