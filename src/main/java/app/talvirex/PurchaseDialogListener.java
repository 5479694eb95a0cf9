package app.talvirex;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;

import com.lanrivio.orxy.OrxyActivity;

/**
 * Buttons of the purchase offer: "Yes" starts the buy intent for request 1001; without one,
 * nothing happens.
 */
public class PurchaseDialogListener implements DialogInterface.OnClickListener {
    public final OrxyActivity activity;
    public final PendingIntent buyIntent;

    public PurchaseDialogListener(OrxyActivity activity, PendingIntent buyIntent, Object unused) {
        this.activity = activity;
        this.buyIntent = buyIntent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && buyIntent != null) {
            try {
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }
}
