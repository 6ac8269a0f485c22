package ai.alleno.utils.library.calendar.model;

import java.util.ArrayList;

public class MoCP {
    private ArrayList<MoCC> dayList;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through.
     */
    public MoCP(ArrayList<MoCC> dayList) {
        this.dayList = dayList;
    }

    public ArrayList<MoCC> gALC() {
        return dayList;
    }

    public void sALC(ArrayList<MoCC> dayList) {
        this.dayList = dayList;
    }
}
