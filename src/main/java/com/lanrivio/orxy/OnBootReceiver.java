/*
 * Reads the saved settings and, when the start-on-boot preference is set, starts the VPN with the
 * orxy.service.START extra. If the orxify preference is also set, it launches an external
 * VpnActivity as a new task. Otherwise it starts OrxyService directly.
 */
package com.lanrivio.orxy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle settings = Settings.load(context);
        boolean startOnBoot = settings.getBoolean(context.getResources().getString(R.string.pref_key_start_on_boot), false);
        boolean orxify = settings.getBoolean(context.getResources().getString(R.string.pref_key_orxify), false);
        if (startOnBoot) {
            Bundle extras = new Bundle();
            extras.putBoolean("orxy.service.START", true);
            if (orxify) {
                // An activity started from a receiver's Context needs FLAG_ACTIVITY_NEW_TASK
                // because there is no calling activity task.
                context.startActivity(new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setComponent(new ComponentName("com.lanrivio.anonify", "com.lanrivio.anonify.VpnActivity")).putExtras(extras));
                return;
            }
            Intent serviceIntent = new Intent(context, OrxyService.class).putExtras(extras);
            // From API 26, a service started from the background must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
