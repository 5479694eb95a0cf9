package snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows one snackbar at a time and dismisses it once its duration has passed. A timeout is a
 * message on the main looper whose token is the record.
 */
public class SnackbarManager {
    private static SnackbarManager instance;
    public final Object lock = new Object();
    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (lock) {
                if (msg.obj == currentSnackbar) {
                    cancelSnackbarLocked(currentSnackbar, 2);
                }
            }
            return true;
        }
    });

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public boolean isCurrentSnackbar(SnackbarCallback callback) {
        return currentSnackbar != null && currentSnackbar.callback == callback;
    }

    public boolean isNextSnackbar(SnackbarCallback callback) {
        return nextSnackbar != null && nextSnackbar.callback == callback;
    }

    /** Posts the record's timeout: -1 short (1.5 s), 0 long (2.75 s), above 0 that many ms, -2 none. */
    public void scheduleTimeoutLocked(SnackbarRecord record) {
        if (record.duration == -2) {
            return;
        }
        int timeout = record.duration > 0 ? record.duration : record.duration == -1 ? 1500 : 2750;
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), timeout);
    }

    /**
     * Dismisses the record's snackbar for event. When it was the current one, the next (if any) is
     * shown in its place. Returns false when the record has no callback.
     */
    public boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        if (record.callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        if (record == currentSnackbar) {
            currentSnackbar = null;
            showNextSnackbarLocked();
        }
        return true;
    }

    /** Makes the next snackbar the current one, shows it and starts its timeout. */
    public void showNextSnackbarLocked() {
        if (nextSnackbar == null) {
            return;
        }
        currentSnackbar = nextSnackbar;
        nextSnackbar = null;
        currentSnackbar.callback.show();
        scheduleTimeoutLocked(currentSnackbar);
    }
}
