/*
 * Orxify binder interface whose stub only supplies NO_FLAGS, the zero transaction flags.
 */
package ipc;

import android.os.Binder;
import android.os.IInterface;

public interface OrxifyService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements OrxifyService {
        public static final int NO_FLAGS = 0;
    }
}
