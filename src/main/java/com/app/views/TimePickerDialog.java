/*
 * Shows a bottom-anchored, full-width dialog with four number pickers for a start and an end time
 * of day, preset to 09:00 and 18:00. The constructor inflates the layout, sets up each picker
 * through picker() and routes both buttons to onClick. onClick always dismisses the dialog first
 * and then calls exactly one listener method. Confirm passes the four values, each padded by
 * twoDigits; any other click calls onCancel. The start and end times are never compared, so an end
 * earlier than the start is passed on as picked.
 */
package com.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.qzl.R;

import java.util.Locale;

/**
 * Picks a start and an end time of day (hour and minute each) and hands them on as two-digit
 * texts, e.g. "09", "05".
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the result once per dialog, either the four padded values or a cancel, never both.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(String startHour, String startMinute, String endHour, String endMinute);

        void onCancel();
    }

    /**
     * Never null-checked, so a null listener makes either button click throw after the dialog has
     * already been dismissed.
     */
    private OnTimeSelectListener listener;
    private NumberPicker startHour, startMinute, endHour, endMinute;

    public TimePickerDialog(Context context, String title, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature has to be removed before setContentView, and every findViewById below
        // depends on this layout having been set.
        setContentView(R.layout.dialog_time_picker);
        ((TextView) findViewById(R.id.tv_time_title)).setText(title);
        // Hours range 0 to 23 and minutes 0 to 59, and each picker starts at its preset value.
        startHour = picker(R.id.np_start_hour, 23, 9);
        startMinute = picker(R.id.np_start_minute, 59, 0);
        endHour = picker(R.id.np_end_hour, 23, 18);
        endMinute = picker(R.id.np_end_minute, 59, 0);
        findViewById(R.id.tv_time_cancel).setOnClickListener(this);
        findViewById(R.id.tv_time_confirm).setOnClickListener(this);
        // Sizing and gravity are set after the content so that the dialog spans the screen width,
        // sits at the bottom and is only as tall as its content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private NumberPicker picker(int id, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Makes the wheel show 5 as "05", the same text that onClick later reports.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        return picker;
    }

    private static String twoDigits(int value) {
        // Locale.US keeps the digits ASCII whatever the device locale is: 7 becomes "07", while 12
        // stays "12".
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener can open another dialog or screen
        // without this one still showing.
        dismiss();
        if (v.getId() == R.id.tv_time_confirm) {
            listener.onTimeSelect(twoDigits(startHour.getValue()), twoDigits(startMinute.getValue()),
                    twoDigits(endHour.getValue()), twoDigits(endMinute.getValue()));
        } else {
            listener.onCancel();
        }
    }
}
