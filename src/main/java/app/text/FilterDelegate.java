/*
 * Decides whether a span of text is accepted. A MatchClassifier held in delegate votes first, and
 * the subclass's fallback() settles the case when there is no classifier or its vote is neither 0
 * nor 1. findOrCreateOverlay walks up from a view to the ViewGroup with id android.R.id.content.
 * It reuses the filter of an OverlayView already among that group's children, and otherwise builds
 * a FallbackOverlay there.
 */
package app.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import overlay.FallbackOverlay;
import overlay.OverlayView;

public abstract class FilterDelegate {
    public Object delegate;

    public FilterDelegate(MatchClassifier delegate) {
        this.delegate = delegate;
    }

    public FilterDelegate(Context ctx, ViewGroup parent, View target) {
        this.delegate = new OverlayView(ctx, parent, target, this);
    }

    public abstract boolean fallback();

    public boolean accepts(CharSequence text, int start, int len) {
        // Rejects negative bounds and spans that run past the end, e.g. length 10, start 7, len 4
        // gives 6 < 7 and throws; the subtraction cannot overflow the way start + len could.
        if(start < 0 || len < 0 || (text.length() - len < start)) {
            throw new IllegalArgumentException();
        }

        MatchClassifier delegate = (MatchClassifier) this.delegate;
        if(null == delegate) {
            return fallback();
        }

        // 0 accepts, 1 rejects, anything else is left to the fallback
        int action = delegate.classify(text, start, len);
        if(action == 0) {
            return true;
        }
        if(action == 1) {
            return false;
        }

        return fallback();
    }

    public static FilterDelegate findOrCreateOverlay(View target) {
        ViewGroup parent = null;

        View cur = target;
        ViewParent next;

        do {
            if(cur == null) break;
            if( cur.getId() == android.R.id.content && cur instanceof ViewGroup ) {
                parent = (ViewGroup) cur;
                break;
            }

            next = cur.getParent();
            if(next instanceof ViewGroup) {
                cur = (ViewGroup) cur.getParent();
            } else {
                break;
            }
        } while(true);

        // The walk ended without meeting the content ViewGroup, so there is nowhere to place an
        // overlay.
        if(parent == null) {
            return null;
        }

        int idx, end;
        View existing;

        for(idx = 0, end = parent.getChildCount();idx < end;++idx) {
            existing = parent.getChildAt(idx);
            // Only direct children of the content group are checked, and the first OverlayView
            // found supplies its filter.
            if(existing instanceof OverlayView) {
                return ((OverlayView)existing).filter;
            }
        }

        return new FallbackOverlay(parent.getContext(), parent, target);
    }
}
