/*
 * Links a BillingHelper to the in-app billing service. On connection, the binder is wrapped and
 * stored on the helper, and then the helper's onConnected callback runs. A same-process
 * implementation found by its interface descriptor is preferred; otherwise a proxy wraps the
 * binder. Disconnection clears the stored service.
 */
package app.talvirex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import billing.BillingHelper;
import billing.InAppBillingService;
import billing.InAppBillingServiceProxy;

public class BillingServiceConnection implements ServiceConnection {
    public final BillingHelper billingHelper;

    public BillingServiceConnection(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        InAppBillingService billingService;
        // A null binder leaves the helper without a service, but the callback still runs.
        if (service == null) {
            billingService = null;
        } else {
            IInterface localInterface = service.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            billingService = localInterface instanceof InAppBillingService ? (InAppBillingService) localInterface : new InAppBillingServiceProxy(service);
        }
        billingHelper.service = billingService;
        Runnable callback = billingHelper.onConnected;
        // The callback is optional and runs only after the service field is set.
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingHelper.service = null;
    }
}
