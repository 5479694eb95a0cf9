/*
 * Installs packages on the shadow package manager, opens Settings and checks its three
 * preferences, the defaults and the label order of the app list. It then finishes Settings with
 * one change and reads the result intent and the saved values. Finally it feeds that result to a
 * freshly launched main screen and checks its toast. The main screen runs on a reset Host so it
 * starts in a known state.
 */
package com.lanrivio.orxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The settings screen, its statics, and the main screen's answer to a change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class SettingsTest {
    /**
     * nonLocalizedLabel gives each package a label without any resources, and that label is what
     * the app list shows.
     */
    private static void install(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void settingsKeepThreePreferencesWithAppsByLabelAndReportAChange() {
        // Zeta is installed before Alpha, so Alpha coming first proves ordering by label rather
        // than by install order.
        install("org.example.z", "Zeta");
        install("org.example.a", "Alpha");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        CheckBoxPreference torDns = (CheckBoxPreference) screen.findPreference("tor_dns");
        // tor_dns starts checked on a fresh install.
        assertTrue(torDns.isChecked());
        MultiSelectListPreference apps = (MultiSelectListPreference) screen.findPreference("orxify_apps");
        String entries = Arrays.toString(apps.getEntries());
        // The entries string doubles as the failure message, so a wrong order shows the full list.
        assertTrue(entries, entries.indexOf("Alpha") < entries.indexOf("Zeta"));

        ((CheckBoxPreference) screen.findPreference("start_on_boot")).setChecked(true);
        // Finishing after a change must set a result intent whose pref_changed extra is true.
        settings.finish();
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("pref_changed", false));
        assertTrue(Settings.load(settings).getBoolean("start_on_boot"));
        // No app has been selected, so the count of selected apps is 0.
        assertEquals(0, Settings.getOrxifyCount(settings));

        Host.reset();
        OrxyActivity activity = Robolectric.buildActivity(OrxyActivity.class).setup().get();
        Host.idle(200);
        // statusRes is set directly to R.string.connecting, and under it the returned result for
        // request 1002 must give the preferences_changed toast.
        activity.statusRes = R.string.connecting;
        activity.onActivityResult(1002, Activity.RESULT_OK, result);
        assertEquals(activity.getString(R.string.preferences_changed), ShadowToast.getTextOfLatestToast());
    }
}
