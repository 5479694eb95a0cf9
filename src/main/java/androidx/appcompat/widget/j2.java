package androidx.appcompat.widget;

import androidx.databinding.ObservableField;

/**
 * The three texts of the info panel, each an ObservableField<String>: b the status, c the progress
 * or bandwidth, d the summary or exits.
 */
public class j2 {
    public final Object b = new ObservableField<String>();
    public final Object c = new ObservableField<String>();
    public final Object d = new ObservableField<String>();

    /** n is the number of texts; the panel always has 3. */
    public j2(int n) {
    }
}
