package app.talvirex;

import java.util.List;

/**
 * The log: its LogAdapter and that adapter's lines.
 */
public class LogBuffer {
    public final LogAdapter adapter = new LogAdapter();
    public final List<String> lines = adapter.lines;

    /** Tells the adapter that the lines changed. */
    public void notifyChanged() {
        adapter.notifyDataSetChanged();
    }
}
