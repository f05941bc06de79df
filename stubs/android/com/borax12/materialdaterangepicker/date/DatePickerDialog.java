// Plain stand-in for the material date-range picker's com.borax12.materialdaterangepicker.date.DatePickerDialog (the library isn't served here).
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * An android.app.DialogFragment whose AlertDialog holds two Android DatePickers, tagged "start"
 * and "end" (find them with findViewWithTag), limited to the min/max dates. Its OK button
 * (BUTTON_POSITIVE) hands the chosen range to OnDateSetListener.onDateSet (months 0-based).
 */
@SuppressWarnings("deprecation")
public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    private final int[] start = new int[3];
    private final int[] end = new int[3];
    private Calendar minDate, maxDate;
    private boolean autoHighlight;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth,
                                               int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.start[0] = year;
        dialog.start[1] = monthOfYear;
        dialog.start[2] = dayOfMonth;
        dialog.end[0] = yearEnd;
        dialog.end[1] = monthOfYearEnd;
        dialog.end[2] = dayOfMonthEnd;
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    /** Kept only; the Android pickers have no range highlight. */
    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    /**
     * This stub stacks two platform DatePickers in a scroll view and the Cancel button has no
     * listener, whereas the library shows its own month views on separate From and To tabs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        final DatePicker startPicker = picker(context, column, "From", "start", start);
        final DatePicker endPicker = picker(context, column, "To", "end", end);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this,
                                    startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                                    endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private DatePicker picker(Context context, LinearLayout column, String label, String tag, int[] date) {
        TextView title = new TextView(context);
        title.setText(label);
        title.setPadding(32, 24, 32, 0);
        column.addView(title);
        DatePicker picker = new DatePicker(context);
        picker.setTag(tag);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null && (minDate == null || !maxDate.before(minDate))) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        picker.updateDate(date[0], date[1], date[2]);
        column.addView(picker);
        return picker;
    }
}
