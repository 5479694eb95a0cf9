package androidx.activity.result;

/**
 * Leftover of a removed cast: takes any value, null included, and does nothing.
 */
public abstract class e_2 {
    public static void a(Object value) {
    }
}
