// Plain stand-in for the material date-range picker's com.borax12.materialdaterangepicker.time.RadialPickerLayout (the library isn't served here).
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain FrameLayout: TimePickerDialog's content view, handed to OnTimeSetListener.onTimeSet. */
public class RadialPickerLayout extends FrameLayout {
    /**
     * This stub draws nothing and handles no touches, unlike the library's radial clock face.
     */
    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
