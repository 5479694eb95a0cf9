/*
 * Abstract Binder base for InAppBillingService implementations, with a zero default code.
 */
package billing;

import android.os.Binder;

abstract public class BillingConstants extends Binder implements InAppBillingService {
    public static final int defaultCode = 0;

}
