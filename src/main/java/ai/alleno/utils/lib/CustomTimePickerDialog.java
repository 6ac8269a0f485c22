/*
 * Shows a time picker dialog whose minute picker moves in five-minute steps. The constructor
 * passes the minutes divided by 5 as the starting minute. onAttachedToWindow finds the platform's
 * internal TimePicker and its minute NumberPicker through reflection, then relabels the minute
 * picker as twelve entries. onClick multiplies the picked index by 5 before calling the stored
 * listener. onClick and updateTime both use the timePicker field, which is filled in only by
 * onAttachedToWindow.
 */
package ai.alleno.utils.lib;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom {@link android.app.TimePickerDialog} whose minute picker only offers
 * five-minute steps (00, 05, ... 55).
 */
public class CustomTimePickerDialog extends TimePickerDialog {


    private final TimePickerDialog.OnTimeSetListener listener;
    private TimePicker timePicker;

    public CustomTimePickerDialog(final Context context, final TimePickerDialog.OnTimeSetListener listener, final int hourOfDay, final int minutes, final boolean is24HourView) {
        // The superclass gets no listener; the real listener is kept in a field and called from
        // onClick. Integer division turns minutes into a step index, so 37 becomes index 7, which
        // is shown as "35".
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minutes / 5, is24HourView);
        this.listener = listener;
    }

    /**
     * @see android.app.AlertDialog#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");

            // If the internal id lookup fails, the exception is caught below: timePicker may stay
            // null and the minute picker keeps its normal values.
            this.timePicker = findViewById(classForid.getField("timePicker").getInt(null));
            Field field = classForid.getField("minute");

            NumberPicker minutePicker = this.timePicker.findViewById(field.getInt(null));
            // Twelve positions, 0..11, one for each five-minute step, matching the twelve labels
            // built below.
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(11);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += 5) {
                // Each label is the step times five with two digits, so step 1 is "05" and step 11
                // is "55".
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see android.app.TimePickerDialog#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                // The negative button cancels; any other button besides positive does nothing.
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (this.listener != null) {
                    // The picker holds a step index, so index 7 is reported as minute 35.
                    listener.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute() * 5);
                }
                break;
        }
    }

    /**
     * @see android.app.TimePickerDialog#updateTime(int, int)
     */
    @Override
    public void updateTime(final int hourOfDay, final int minutes) {
        this.timePicker.setCurrentHour(hourOfDay);
        // Converts real minutes to a step index the same way the constructor does: 37 / 5 = 7.
        this.timePicker.setCurrentMinute(minutes / 5);
    }
}
