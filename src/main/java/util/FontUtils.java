/*
 * getTypeface reads the font asset again on every call, so callers keep the returned face.
 * applyTypeface then sets it on a view.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's font from assets/fonts, loaded once and applied to text views.
 */
public class FontUtils {

    /**
     * A missing asset gives null, which leaves the views' typeface unchanged.
     */
    public static Typeface getTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void applyTypeface(TextView textView, Typeface typeface) {
        // A null view, or a null face from getTypeface, is skipped, so a missing font cannot throw
        // at the call site.
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
