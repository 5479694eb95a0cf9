package snackbar;

/**
 * What SnackbarManager asks of a snackbar: to show itself, and to go away for the given event.
 */
public interface SnackbarCallback {
    void show();

    void dismiss(int event);
}
