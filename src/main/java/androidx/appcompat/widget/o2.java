package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.util.ArrayList;

import app.talvirex.BillingServiceConnection;
import billing.InAppBillingService;

/**
 * Billing helper: binds Google Play's billing service and reads the tunnel subscription from it.
 * a is the context, e a Runnable waiting for the service, f the InAppBillingService, g the
 * ServiceConnection.
 */
public class o2 {
    public final Context a;
    public Object e, f, g;

    public o2(Context context, int kind) {
        a = context;
    }

    /**
     * Binds the billing service unless it is connected; a connection still pending is replaced.
     */
    public void a() {
        if (f != null)
            return;
        if (g != null) {
            try {
                a.unbindService((ServiceConnection) g);
            } catch (IllegalArgumentException e) {
                // Already unbound.
            }
        }
        BillingServiceConnection connection = new BillingServiceConnection(this);
        g = connection;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        a.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * has_tunnel tells whether a tunnel_3 subscription is owned; tunnel_json and tunnel_sig are its
     * purchase data and signature, "" without one.
     */
    public Bundle b() {
        Bundle result = new Bundle();
        boolean owned = false;
        String json = "", sig = "";
        try {
            if (f != null) {
                Bundle purchases = ((InAppBillingService) f).getPurchases(3, a.getPackageName(), "subs", null);
                ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                int i = items == null ? -1 : items.indexOf("tunnel_3");
                if (purchases.getInt("RESPONSE_CODE") == 0 && i >= 0) {
                    String data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(i);
                    String signature = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(i);
                    owned = data != null;
                    json = owned ? data : "";
                    sig = owned && signature != null ? signature : "";
                }
            }
        } catch (Exception e) {
            // No answer counts as no purchase.
        }
        result.putBoolean("has_tunnel", owned);
        result.putString("tunnel_json", json);
        result.putString("tunnel_sig", sig);
        return result;
    }
}
