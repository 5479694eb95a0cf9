/*
 * Idle-state fragment with two preference switches and a floating play button shared with the
 * activity. The switches are loaded from Settings.load on start and resume, and written to the
 * default shared preferences on stop. Clicking a switch checks a precondition: orxify needs an
 * orxify count above zero, and private needs a tunnel purchase. When the precondition is not met,
 * the switch is forced back off and a prompt is shown. For private, the prompt is a purchase
 * dialog carrying a buy intent fetched from the billing service when one is connected.
 */
package app.talvirex;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrivio.orxy.OrxyActivity;
import com.lanrivio.orxy.R;
import com.lanrivio.orxy.Settings;

import billing.BillingHelper;
import billing.InAppBillingService;
import billing.InAppBillingServiceProxy;

public class IdleFragment extends Fragment implements CompoundButton.OnClickListener  {
    public OrxyActivity activity;

    public FloatingActionButton playButton;

    public SwitchCompat orxifyCheckbox;
    public SwitchCompat privateCheckbox;

    public IdleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_idle, container, false);

        activity = (OrxyActivity) getActivity();
        orxifyCheckbox = (SwitchCompat) v.findViewById(R.id.orxify_checkbox);
        privateCheckbox = (SwitchCompat) v.findViewById(R.id.private_checkbox);

        // Click listeners rather than change listeners, so the programmatic setChecked calls in
        // refreshSwitches do not trigger the purchase checks.
        orxifyCheckbox.setOnClickListener(this);
        privateCheckbox.setOnClickListener(this);

        playButton = activity.findOrCreateFab(R.id.play_fab, R.string.enabling_vpn);

        return v;
    }

    @Override
    public void onResume() {
        // Refreshing on resume as well as on start picks up preference changes made while the
        // fragment was paused.
        mCalled = true;
        refreshSwitches();
    }

    @Override
    public void onStart() {
        mCalled = true;
        // Clickable again only once playListener's onShown runs after the show animation.
        playButton.setClickable(false);
        playButton.show(playListener, true);
        refreshSwitches();
    }

    @Override
    public void onStop() {
        mCalled = true;
        playButton.setClickable(false);
        playButton.hide(null, true);

        // Switch states are saved to default preferences each time the fragment stops.
        final String _orxify = getString(R.string.pref_key_orxify);
        final String _private = getString(R.string.pref_key_private);

        // The checked states are collected under their preference keys and then each key is copied
        // into the editor. commit() writes to storage before returning.
        Bundle extras = new Bundle();
        extras.putBoolean(_orxify, orxifyCheckbox.isChecked());
        extras.putBoolean(_private, privateCheckbox.isChecked());

        FragmentActivity context = getActivity();
        String[] keys = new String[]{_orxify, _private};
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : keys) {
            editor.putBoolean(key, extras.getBoolean(key));
        }
        editor.commit();
    }

    public FloatingActionButton.OnVisibilityChangedListener playListener =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                }

                @Override
                public void onShown(FloatingActionButton fab) {
                    fab.setClickable(true);
                }
            };

    @Override
    public void onClick(View v) {
        CompoundButton checkbox = (CompoundButton)v;
        Bundle bundle = activity.billingHelper.getTunnelPurchase();
        switch (v.getId()) {
            case R.id.orxify_checkbox:
                // With no orxify count, the switch cannot stay on. It is unchecked and the orxify
                // prompt is shown.
                if (Settings.getOrxifyCount(activity) == 0) {
                    checkbox.setChecked(false);
                    activity.showOrxifyPrompt();
                }
                break;
            case R.id.private_checkbox:
                // A missing has_tunnel key counts as not purchased.
                if (!bundle.getBoolean("has_tunnel", false)) {
                    checkbox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    BillingHelper billingHelper = activity.billingHelper;
                    PendingIntent buyIntent;
                    try {
                        InAppBillingService billingService = billingHelper.service;
                        if (billingService != null) {
                            String packageName = billingHelper.context.getPackageName();
                            // Requests billing API version 3 for the subscription product
                            // tunnel_3. The last argument is the developer payload returned with
                            // the purchase.
                            Bundle buyBundle = ((InAppBillingServiceProxy) billingService).getBuyIntent(3, packageName, "tunnel_3", "subs", "rand_str");
                            // Only response code 0 yields an intent. Any other code, a missing
                            // service or a RemoteException leaves buyIntent null, and the dialog
                            // is shown either way.
                            if (buyBundle.getInt("RESPONSE_CODE") == 0) {
                                buyIntent = (PendingIntent) buyBundle.getParcelable("BUY_INTENT");
                            } else {
                                buyIntent = null;
                            }
                        } else {
                            buyIntent = null;
                        }
                    } catch (RemoteException e) {
                        buyIntent = null;
                    }
                    // A single listener receives both the Yes and No clicks, along with the buy
                    // intent.
                    PurchaseDialogListener listener = new PurchaseDialogListener(activity, buyIntent, null);
                    builder.setMessage(R.string.tunnel_prompt_desc)
                            .setTitle(R.string.tunnel_prompt_title);
                    builder.setPositiveButton("Yes", listener);
                    builder.setNegativeButton("No", listener);

                    builder.show();
                }
                break;
        }
    }

    public final void refreshSwitches() {
        Bundle bundle = Settings.load(getActivity());

        // Missing keys default to unchecked.
        orxifyCheckbox.setChecked(
                bundle.getBoolean(getString(R.string.pref_key_orxify), false));

        privateCheckbox.setChecked(
                bundle.getBoolean(getString(R.string.pref_key_private), false));
    }

}
