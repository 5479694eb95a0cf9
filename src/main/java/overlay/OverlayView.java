package overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.text.FilterDelegate;
import app.text.MatchClassifier;

/**
 * A view added to parent that carries the filter found for its views. As a classifier it gives no
 * verdict, so the filter's fallback decides.
 */
public class OverlayView extends View implements MatchClassifier {
    public final FilterDelegate filter;

    public OverlayView(Context ctx, ViewGroup parent, View target, FilterDelegate filter) {
        super(ctx);
        this.filter = filter;
        parent.addView(this);
    }

    @Override
    public int classify(CharSequence text, int start, int len) {
        return 2;
    }
}
