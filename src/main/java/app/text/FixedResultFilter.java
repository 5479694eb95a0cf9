/*
 * A FilterDelegate whose fallback answer is a constant fixed at construction, used when the
 * classifier abstains or is absent.
 */
package app.text;

public class FixedResultFilter extends FilterDelegate {
    public final boolean fallbackValue;

    public FixedResultFilter(MatchClassifier delegate, boolean fallbackValue) {
        super(delegate);
        this.fallbackValue = fallbackValue;
    }

    @Override
    public boolean fallback() {
        return fallbackValue;
    }
}
