package androidx.appcompat.widget;

import app.talvirex.LogAdapter;

/**
 * The log: b is its LogAdapter and c that adapter's lines.
 */
public class s0_2 {
    public final Object b = new LogAdapter();
    public final Object c = ((LogAdapter) b).lines;

    /** Tells the adapter that the lines changed. */
    public void i() {
        ((LogAdapter) b).notifyDataSetChanged();
    }
}
