/*
 * Converts dp to pixels and sums a view's left or top positions up its parent chain, giving its
 * offset inside the window's content view.
 */
package util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {

    /**
     * The cast truncates: 10.5 dp at density 1.5 is 15.75, giving 15 px.
     */
    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Recursion stops only at the android.R.id.content view, so the view must lie inside it.
     */
    public static int getLeftOffset(View view) {
        return view.getId() == android.R.id.content ? view.getLeft() : view.getLeft() + getLeftOffset((View)view.getParent());
    }

    public static int getTopOffset(View view) {
        return view.getId() == android.R.id.content ? view.getTop() : view.getTop() + getTopOffset((View)view.getParent());
    }
}
