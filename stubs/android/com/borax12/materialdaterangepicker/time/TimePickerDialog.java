// Plain stand-in for the material date-range picker's com.borax12.materialdaterangepicker.time.TimePickerDialog (the library isn't served here).
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * An android.app.DialogFragment whose AlertDialog holds two Android TimePickers, tagged "start"
 * and "end" (find them with findViewWithTag), inside a RadialPickerLayout. Its OK button
 * (BUTTON_POSITIVE) hands the chosen range to OnTimeSetListener.onTimeSet; its Cancel button
 * (BUTTON_NEGATIVE) and a cancel of the dialog reach the OnCancelListener.
 */
@SuppressWarnings("deprecation")
public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener listener;
    private DialogInterface.OnCancelListener onCancelListener;
    private int startHour, startMinute, endHour, endMinute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        return newInstance(listener, hourOfDay, minute, is24HourMode, hourOfDay, minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode,
                                               int hourOfDayEnd, int minuteEnd) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.is24HourMode = is24HourMode;
        dialog.setStartTime(hourOfDay, minute);
        dialog.setEndTime(hourOfDayEnd, minuteEnd);
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        startHour = hourOfDay;
        startMinute = minute;
    }

    public void setEndTime(int hourOfDay, int minute) {
        endHour = hourOfDay;
        endMinute = minute;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }

    /**
     * This stub stacks two platform TimePickers in a scroll view, whereas the library draws a
     * radial clock for each end of the range on separate tabs.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final RadialPickerLayout layout = new RadialPickerLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        final TimePicker startPicker = picker(context, column, "From", "start", startHour, startMinute);
        final TimePicker endPicker = picker(context, column, "To", "end", endHour, endMinute);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        layout.addView(scroll);
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onTimeSet(layout, startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                                    endPicker.getCurrentHour(), endPicker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancelListener != null) onCancelListener.onCancel(dialog);
                    }
                })
                .create();
    }

    private TimePicker picker(Context context, LinearLayout column, String label, String tag, int hour, int minute) {
        TextView title = new TextView(context);
        title.setText(label);
        title.setPadding(32, 24, 32, 0);
        column.addView(title);
        TimePicker picker = new TimePicker(context);
        picker.setTag(tag);
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        column.addView(picker);
        return picker;
    }
}
