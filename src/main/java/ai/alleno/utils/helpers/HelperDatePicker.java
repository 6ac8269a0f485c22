/*
 * Builds a DatePickerDialog that cannot pick a future date, and uses reflection to hide the day
 * field so the user picks only month and year. Call setDatePickerWithoutDate before show, which
 * uses the dialog it stored.
 */
package ai.alleno.utils.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

public class HelperDatePicker {
    private DatePickerDialog dialog;

    public HelperDatePicker setDatePickerWithoutDate(
            Activity activity, int year,
            int month,
            int dayOfMonth, DatePickerDialog.OnDateSetListener datePickerDialog) {
        // month is zero-based, as in Calendar.
        dialog = new DatePickerDialog(activity, datePickerDialog, year, month, dayOfMonth);
        try {
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            // hide the day field of the picker via reflection
            for (Field f : dialog.getClass().getDeclaredFields()) {
                if (f.getName().equals("mDatePicker")) {
                    f.setAccessible(true);
                    DatePicker datePicker = (DatePicker) f.get(dialog);
                    for (Field datePickerFld : f.getType().getDeclaredFields()) {
                        if ("mDayPicker".equals(datePickerFld.getName()) || "mDaySpinner".equals(datePickerFld.getName())) {
                            datePickerFld.setAccessible(true);
                            Object dayPicker = datePickerFld.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
        return this;
    }

    public HelperDatePicker show() {
        dialog.show();
        return this;
    }
}
