/*
 * Accumulates into matrix the transform from a view's coordinates to those of the given ancestor.
 * It recurses up to the ancestor's direct child first, then pre-applies each level's scroll,
 * position and own matrix on the way back down.
 */
package viewutil;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public abstract class MatrixUtils {
    public static final ThreadLocal matrixCache = new ThreadLocal<>();
    public static final ThreadLocal rectCache = new ThreadLocal<>();

    public static void mapToAncestor(ViewParent parent, View view, Matrix matrix) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View && viewParent != parent) {
            View parentView = (View)viewParent;
            // Outer levels are applied first. For example, a view at left 10 inside a parent
            // scrolled by 4 maps its x of 0 to 6 in the parent.
            mapToAncestor(parent, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        // The recursion also stops at the first parent that is not a View.
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

}
