package billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Google Play's billing service, descriptor com.android.vending.billing.IInAppBillingService.
 */
public interface InAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
