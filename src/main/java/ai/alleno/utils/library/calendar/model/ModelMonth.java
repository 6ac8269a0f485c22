/*
 * Holds the list of day cells that make up one month; the getter and setter hand out that same
 * list object, so all holders share it.
 */
package ai.alleno.utils.library.calendar.model;

import java.util.ArrayList;

public class ModelMonth {
    private ArrayList<ModelDayCell> dayList;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through.
     */
    public ModelMonth(ArrayList<ModelDayCell> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<ModelDayCell> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<ModelDayCell> dayList) {
        this.dayList = dayList;
    }
}
