package snackbar;

/**
 * A snackbar queued in or shown by SnackbarManager. duration is -2 indefinite, -1 short, 0 long,
 * or a time in milliseconds.
 */
public class SnackbarRecord {
    public int duration;
    public final SnackbarCallback callback;

    public SnackbarRecord(int duration, SnackbarCallback callback) {
        this.duration = duration;
        this.callback = callback;
    }
}
