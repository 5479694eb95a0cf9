// Stand-in for an AndroidX helper whose call is left where logging was removed: it does nothing.
package androidx.fragment.app;

/** Takes any value, null included. */
public abstract class j_2 {
    public static void a(Object value) {
    }
}
