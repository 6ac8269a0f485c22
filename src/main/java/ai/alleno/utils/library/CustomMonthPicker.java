/*
 * Shows a dialog for picking a month and year, limited to the current year and the three years
 * before it. In the current year, months after the current month cannot be picked. startPicker
 * stores the starting values, shows the dialog, wires the arrows, cancel and submit, and collects
 * the twelve month cells. Month taps update the month field, year changes run updateMonths to
 * enable or disable cells, and submit passes month and year to the InterfacePicker. The month
 * field is 1-based, while currentMonth is compared against 0-based cell indexes.
 */
package ai.alleno.utils.library;

import ai.alleno.R;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.HelperTime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CustomMonthPicker implements View.OnClickListener {


    /**
     * currentMonth is used as a 0-based cell index: cells with a higher index count as future
     * months in the current year.
     */
    private int currentMonth, currentYear;
    /**
     * month is 1-based (1 = January). day is only used for the title label.
     */
    private int year, day, month;
    private CustomTextView[] monthViews;
    private CustomTextView yearText, titleText;

    private Context context;
    private AlertDialog dialog;
    private View dialogView;

    /**
     * Receives the 1-based month and the year when submit is pressed.
     */
    public interface InterfacePicker {
        void getMonthYear(int month, int year);
    }

    /**
     * In the current year, cells after currentMonth get a plain background, lose their click
     * listener and are deselected. Earlier cells, and every cell in other years, become clickable.
     */
    private void updateMonths(int newYear) {
        if (newYear == currentYear) {
            for (int i = 0; i < 12; i++) {
                if (i > currentMonth) {
                    monthViews[i].setBackgroundColor(context.getResources().getColor(R.color.colorLayoutBackground));
                    monthViews[i].setOnClickListener(null);
                    monthViews[i].setSelected(false);
                } else {
                    monthViews[i].setOnClickListener(this);
                    monthViews[i].setBackgroundResource(R.drawable.more_layouts_click_calender);
                }
            }
            // Clamps a future selection to the current month. For example, with currentMonth 3 and
            // month 9, month becomes 4 and cell 3 is marked; cell 8 was already deselected by the
            // loop.
            if (month - 1 > currentMonth) {
                month = currentMonth + 1;
                monthViews[currentMonth].setSelected(true);
            }
        } else {
            // In other years every month is clickable, and the current selection is left as it is.
            for (int i = 0; i < 12; i++) {
                monthViews[i].setBackgroundResource(R.drawable.more_layouts_click_calender);
                monthViews[i].setOnClickListener(this);
            }
        }
    }

    private void updateDateLabel() {
        // Rebuilt after every month or year change, so the title always reflects the day, month
        // and year fields.
        titleText.setText("Date : " + HelperTime.getInstance().getDateInFormat(day, month, year));
    }

    @Override
    public void onClick(View view) {
        // All twelve cells are cleared before the tapped one is marked, so only one cell shows as
        // selected. Cells that are disabled have no listener and never reach this method.
        monthViews[0].setSelected(false);
        monthViews[1].setSelected(false);
        monthViews[2].setSelected(false);
        monthViews[3].setSelected(false);
        monthViews[4].setSelected(false);
        monthViews[5].setSelected(false);
        monthViews[6].setSelected(false);
        monthViews[7].setSelected(false);
        monthViews[8].setSelected(false);
        monthViews[9].setSelected(false);
        monthViews[10].setSelected(false);
        monthViews[11].setSelected(false);


        // Each case sets the 1-based month and selects the 0-based cell; for example id_text_apr
        // gives month 4 and cell 3.
        switch (view.getId()) {
            case R.id.id_text_apr:
                month = 4;
                monthViews[3].setSelected(true);
                break;
            case R.id.id_text_aug:
                month = 8;
                monthViews[7].setSelected(true);
                break;
            case R.id.id_text_dec:
                month = 12;
                monthViews[11].setSelected(true);
                break;
            case R.id.id_text_feb:
                month = 2;
                monthViews[1].setSelected(true);
                break;
            case R.id.id_text_jan:
                monthViews[0].setSelected(true);
                month = 1;
                break;
            case R.id.id_text_jul:
                month = 7;
                monthViews[6].setSelected(true);
                break;
            case R.id.id_text_jun:
                month = 6;
                monthViews[5].setSelected(true);
                break;
            case R.id.id_text_mar:
                month = 3;
                monthViews[2].setSelected(true);
                break;
            case R.id.id_text_may:
                month = 5;
                monthViews[4].setSelected(true);
                break;
            case R.id.id_text_nov:
                month = 11;
                monthViews[10].setSelected(true);
                break;
            case R.id.id_text_oct:
                month = 10;
                monthViews[9].setSelected(true);
                break;
            case R.id.id_text_sept:
                month = 9;
                monthViews[8].setSelected(true);
                break;
        }
        updateDateLabel();
    }


    /**
     * mMonth is 1-based and must be 1..12, because cell month - 1 is selected later. The dialog is
     * shown first, and its views are wired afterwards.
     */
    public void startPicker(Context context, int day, int mMonth, int mYear, InterfacePicker interfacePicker) {
        this.year = mYear;
        this.day = day;
        this.context = context;
        this.currentYear = HelperTime.getInstance().getCurrentYear();
        this.currentMonth = HelperTime.getInstance().getCurrentMonth();
        this.month = mMonth;
        dialogView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_picker_month, null);
        this.dialog = new HelperDialogCommon().dialogHelper(dialogView, context);
        titleText = dialogView.findViewById(R.id.id_text_title);
        dialog.show();

        yearText = dialogView.findViewById(R.id.id_text_years);
        yearText.setText(year + "");

        dialogView.findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                interfacePicker.getMonthYear(month, year);
            }
        });
        // A selected arrow marks a limit: the right arrow at the current year, and the left arrow
        // at three years earlier.
        if (currentYear == this.year) {
            dialogView.findViewById(R.id.id_image_right).setSelected(true);
        }
        if (this.year == currentYear - 3) {
            dialogView.findViewById(R.id.id_image_left).setSelected(true);
        }
        dialogView.findViewById(R.id.id_image_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The lower bound is currentYear - 3, so four years can be reached. Stepping down
                // onto that bound clears the left arrow. It becomes selected only on a further
                // click made while already at the bound.
                if (year != currentYear - 3) {
                    year = year - 1;
                    updateMonths(year);
                    dialogView.findViewById(R.id.id_image_left).setSelected(false);
                } else {
                    dialogView.findViewById(R.id.id_image_left).setSelected(true);
                }
                yearText.setText(year + "");
                // A step back always moves away from the upper bound, so the right arrow is
                // cleared.
                dialogView.findViewById(R.id.id_image_right).setSelected(false);
                updateDateLabel();
            }
        });
        dialogView.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.id_image_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The upper bound is the current year. Stepping into it runs updateMonths, which
                // disables future months and clamps a future month selection.
                if (year != currentYear) {
                    year = year + 1;
                    dialogView.findViewById(R.id.id_image_right).setSelected(false);
                    updateMonths(year);
                } else {
                    dialogView.findViewById(R.id.id_image_right).setSelected(true);
                }
                yearText.setText(year + "");
                updateDateLabel();
            }
        });
        // The cell array is filled before updateMonths runs below. The month click listeners are
        // attached only by updateMonths, so no cell tap can reach onClick before this array
        // exists.
        monthViews = new CustomTextView[12];
        monthViews[0] = dialogView.findViewById(R.id.id_text_jan);
        monthViews[1] = dialogView.findViewById(R.id.id_text_feb);
        monthViews[2] = dialogView.findViewById(R.id.id_text_mar);
        monthViews[3] = dialogView.findViewById(R.id.id_text_apr);
        monthViews[4] = dialogView.findViewById(R.id.id_text_may);
        monthViews[5] = dialogView.findViewById(R.id.id_text_jun);
        monthViews[6] = dialogView.findViewById(R.id.id_text_jul);
        monthViews[7] = dialogView.findViewById(R.id.id_text_aug);
        monthViews[8] = dialogView.findViewById(R.id.id_text_sept);
        monthViews[9] = dialogView.findViewById(R.id.id_text_oct);
        monthViews[10] = dialogView.findViewById(R.id.id_text_nov);
        monthViews[11] = dialogView.findViewById(R.id.id_text_dec);
        // Converts the 1-based month to a cell index; for example 6 selects cell 5 (id_text_jun).
        monthViews[this.month - 1].setSelected(true);
        updateDateLabel();
        // Applies the limits for the starting year. If that year is the current year and the
        // starting month is in the future, this deselects that cell and clamps month to the
        // current month.
        updateMonths(this.year);
    }
}
