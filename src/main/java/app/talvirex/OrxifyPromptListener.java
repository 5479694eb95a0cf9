package app.talvirex;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrivio.orxy.OrxyActivity;

/**
 * Buttons of the orxify prompt: "Yes" opens Anonify's store page, "No" only closes the dialog.
 */
public class OrxifyPromptListener implements DialogInterface.OnClickListener {
    public final OrxyActivity activity;

    public OrxifyPromptListener(OrxyActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrivio.anonify")));
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
