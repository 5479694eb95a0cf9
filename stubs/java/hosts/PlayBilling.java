// Stand-in for Google Play's billing service (IInAppBillingService): a binder with no local interface.
package hosts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Always unpaid: code 4 getPurchases answers RESPONSE_CODE 0 with empty lists, code 3
 * getBuyIntent RESPONSE_CODE 0 and a BUY_INTENT that no activity answers.
 */
public class PlayBilling extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private final Context context;

    public PlayBilling(Context context) {
        this.context = context;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle result = new Bundle();
        switch (code) {
            case 3: // getBuyIntent(apiVersion, packageName, sku, type, developerPayload)
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                data.readString();
                String sku = data.readString();
                result.putInt("RESPONSE_CODE", 0);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                        new Intent("hosts.PlayBilling.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
                break;
            case 4: // getPurchases(apiVersion, packageName, type, continuationToken)
                data.enforceInterface(DESCRIPTOR);
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }
}
