/*
 * Fragment for the active state that shares a floating stop button obtained from the activity. On
 * first creation it puts a LogFragment into the active_fragment container; on recreation it
 * restores the last applied status from the saved bundle instead. The button is hidden on stop and
 * shown on start. When the show animation ends, the listener applies the activity's current status
 * and makes the button clickable. applyState drives the connection sequence: enabling_vpn either
 * requests VPN permission or moves on to connecting, and connecting starts the VPN.
 */
package app.talvirex;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrivio.orxy.OrxyActivity;
import com.lanrivio.orxy.R;
import com.lanrivio.orxy.Settings;

public class ActiveFragment extends Fragment {
    public FloatingActionButton stopButton;
    /**
     * String resource id of the last status applied. Any value other than the two handled in
     * applyState is only stored.
     */
    public int state = R.string.off;
    public OrxyActivity activity;

    public ActiveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_active, container, false);
        activity = (OrxyActivity) getActivity();
        stopButton = activity.findOrCreateFab(R.id.stop_fab, R.string.off);
        // A saved state means the LogFragment was already added, so the transaction below runs
        // only on first creation.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state");
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final BackStackRecord ftransaction = new BackStackRecord(fragmentManager);
            // The replacement is not added to the back stack, so Back does not remove the log
            // view.
            ftransaction.setReorderingAllowed(true);
            ftransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ftransaction.replace(R.id.active_fragment, new LogFragment());
            ftransaction.commit();
        }
        return v;
    }

    @Override
    public void onResume() {
        // Setting mCalled takes the place of calling super, which the fragment manager checks
        // after each lifecycle callback. The same holds in onStart and onStop.
        mCalled = true;
    }

    @Override
    public void onStart() {
        mCalled = true;
        // The button stays unclickable until the show animation finishes and onShown re-enables
        // it.
        stopButton.setClickable(false);
        // When the status is off, a visible button is first set GONE, so show() animates it in
        // from hidden.
        if (R.string.off == state && stopButton.getVisibility() == View.VISIBLE)
            stopButton.setVisibility(View.GONE);
        stopButton.show(stopListener, true);
    }

    @Override
    public void onStop() {
        mCalled = true;
        stopButton.setClickable(false);
        stopButton.hide(null, true);
    }

    public FloatingActionButton.OnVisibilityChangedListener stopListener = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onShown(FloatingActionButton fab) {
            // The status is read when the animation ends, so a change made during the animation is
            // still picked up.
            applyState(activity.statusRes);
            fab.setClickable(true);
        }

        @Override
        public void onHidden(FloatingActionButton fab) {

        }
    };

    public void applyState(int msg) {
        int prevState = state;
        // A repeated status is ignored, so each transition runs once. For example, applying
        // connecting twice starts the VPN only once.
        if (msg == prevState) return;
        state = msg;
        switch (msg) {
            case R.string.enabling_vpn:
                // VPN permission is requested only when the orxify count is above zero and the
                // orxify preference is on. Otherwise the flow goes straight to connecting. If no
                // activity handles the VPN intent, the orxify prompt is shown instead.
                if (Settings.getOrxifyCount(activity) > 0
                        && Settings.load(activity).getBoolean(
                        getString(R.string.pref_key_orxify), false)) {
                    try {
                        activity.startActivityForResult(OrxyActivity.VPN_INTENT, 0);
                    } catch (ActivityNotFoundException ne) {
                        activity.showOrxifyPrompt();
                    }
                } else
                    activity.updateStatus(R.string.connecting);
                break;
            case R.string.connecting:
                activity.startVpn();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Read back in onCreateView so that recreation skips re-adding the LogFragment.
        bundle.putInt("state", state);
    }

}
