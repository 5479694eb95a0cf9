package com.lanrivio.orxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.talvirex.AppLabelComparator;

/**
 * The settings screen. Leaving it after a preference changed returns pref_changed = true.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference startOnBoot = new CheckBoxPreference(this);
        startOnBoot.setKey(getString(R.string.pref_key_start_on_boot));
        startOnBoot.setTitle(R.string.pref_start_on_boot);
        screen.addPreference(startOnBoot);

        CheckBoxPreference torDns = new CheckBoxPreference(this);
        torDns.setKey(getString(R.string.pref_key_tor_dns));
        torDns.setTitle(R.string.pref_tor_dns);
        torDns.setDefaultValue(true);
        screen.addPreference(torDns);

        // The apps to orxify, listed by label.
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        Collections.sort(packages, new AppLabelComparator(this, pm));
        CharSequence[] labels = new CharSequence[packages.size()];
        CharSequence[] names = new CharSequence[packages.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = pm.getApplicationLabel(packages.get(i).applicationInfo);
            names[i] = packages.get(i).packageName;
        }
        MultiSelectListPreference apps = new MultiSelectListPreference(this);
        apps.setKey(getString(R.string.pref_key_orxify_apps));
        apps.setTitle(R.string.pref_orxify_apps);
        apps.setEntries(labels);
        apps.setEntryValues(names);
        screen.addPreference(apps);

        setPreferenceScreen(screen);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        setResult(RESULT_OK, new Intent().putExtra("pref_changed", true));
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * All preferences as a Bundle; it is also what the service sends to Anonify.
     */
    public static Bundle load(Context ctx) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(ctx).getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Set) {
                bundle.putStringArrayList(entry.getKey(), new ArrayList<String>((Set<String>) value));
            } else {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * How many activities answer Anonify's VPN intent: 0 while Anonify is not installed.
     */
    public static int getOrxifyCount(Context ctx) {
        return ctx.getPackageManager().queryIntentActivities(OrxyActivity.VPN_INTENT, 0).size();
    }
}
