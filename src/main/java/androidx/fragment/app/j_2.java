package androidx.fragment.app;

/**
 * Leftover of removed logging: takes any value, null included, and does nothing.
 */
public abstract class j_2 {
    public static void a(Object value) {
    }
}
