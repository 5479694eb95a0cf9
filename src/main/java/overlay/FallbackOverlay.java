package overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.text.FilterDelegate;

/**
 * The filter made when parent has no overlay yet: it adds one, and rejects what that leaves open.
 */
public class FallbackOverlay extends FilterDelegate {
    public FallbackOverlay(Context ctx, ViewGroup parent, View target) {
        super(ctx, parent, target);
    }

    @Override
    public boolean fallback() {
        return false;
    }
}
