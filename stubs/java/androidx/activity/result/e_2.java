// Stand-in for an AndroidX helper whose call is left where a cast was removed: it does nothing.
package androidx.activity.result;

/** Takes any value, null included. */
public abstract class e_2 {
    public static void a(Object value) {
    }
}
