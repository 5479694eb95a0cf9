// Stand-in for AndroidX CoordinatorLayout: a FrameLayout whose children may be placed against an anchor view.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays out as a FrameLayout, then places each anchored child by its gravity within its anchor. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            View anchor = lp.anchorId == View.NO_ID ? null : findViewById(lp.anchorId);
            if (anchor == null || child.getVisibility() == GONE) {
                continue;
            }
            Rect bounds = new Rect(0, 0, anchor.getWidth(), anchor.getHeight());
            offsetDescendantRectToMyCoords(anchor, bounds);
            Rect out = new Rect();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            Gravity.apply(lp.gravity == -1 ? Gravity.TOP | Gravity.START : lp.gravity,
                    width + lp.leftMargin + lp.rightMargin, height + lp.topMargin + lp.bottomMargin,
                    bounds, out, getLayoutDirection());
            child.layout(out.left + lp.leftMargin, out.top + lp.topMargin,
                    out.left + lp.leftMargin + width, out.top + lp.topMargin + height);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof FrameLayout.LayoutParams) {
            return new LayoutParams((FrameLayout.LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * anchorId is the id of the view the child is anchored to (View.NO_ID for none). anchorView and
     * anchorDirectChild hold the resolved anchor and its direct child in the real library; here
     * they are only cleared.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int anchorId = View.NO_ID;
        public Object anchorView;
        public Object anchorDirectChild;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
