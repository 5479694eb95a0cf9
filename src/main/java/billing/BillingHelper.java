package billing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.util.ArrayList;

import app.talvirex.BillingServiceConnection;

/**
 * Binds Google Play's billing service and reads the tunnel subscription from it. onConnected is a
 * Runnable waiting for the service.
 */
public class BillingHelper {
    public final Context context;
    public Runnable onConnected;
    public InAppBillingService service;
    public ServiceConnection connection;

    public BillingHelper(Context context) {
        this.context = context;
    }

    /**
     * Binds the billing service unless it is connected; a connection still pending is replaced.
     */
    public void bind() {
        if (service != null)
            return;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // Already unbound.
            }
        }
        connection = new BillingServiceConnection(this);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds the billing service while it is connected, so a second call does nothing. */
    public void unbind() {
        if (service != null) {
            service = null;
            context.unbindService(connection);
        }
    }

    /**
     * has_tunnel tells whether a tunnel_3 subscription is owned; tunnel_json and tunnel_sig are its
     * purchase data and signature, "" without one.
     */
    public Bundle getTunnelPurchase() {
        Bundle result = new Bundle();
        boolean owned = false;
        String json = "", sig = "";
        try {
            if (service != null) {
                Bundle purchases = service.getPurchases(3, context.getPackageName(), "subs", null);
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
