package app.talvirex;

import androidx.databinding.ObservableField;

/**
 * The three texts of the info panel: the status, the progress or bandwidth, and the summary or
 * exits.
 */
public class StatusTexts {
    public final ObservableField<String> status = new ObservableField<>();
    public final ObservableField<String> progress = new ObservableField<>();
    public final ObservableField<String> summary = new ObservableField<>();
}
