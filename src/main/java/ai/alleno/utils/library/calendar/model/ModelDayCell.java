/*
 * Represents one cell of a calendar grid and carries it between Android components as a
 * Parcelable, holding a date, an enabled flag, a currentDay flag, two array positions and a
 * selectAs value. Five constructors fill different subsets, including ones without a full date, so
 * a cell's month and year can be 0. InterfaceCalendar.InterfaceDay hands a cell to its listener,
 * and CREATOR rebuilds one through the Parcel constructor, whose read order must equal
 * writeToParcel's write order.
 */
package ai.alleno.utils.library.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cell which will define the date
 * Will define the enable/disable part
 */
public class ModelDayCell implements Parcelable {

    /**
     * Looked up by the field name CREATOR when a cell is read from a Parcel, so it must stay
     * public, static and named this way.
     */
    public static final Creator<ModelDayCell> CREATOR = new Creator<ModelDayCell>() {
        @Override
        public ModelDayCell createFromParcel(Parcel in) {
            return new ModelDayCell(in);
        }

        @Override
        public ModelDayCell[] newArray(int size) {
            return new ModelDayCell[size];
        }
    };
    /**
     * Fields not passed to the chosen constructor stay 0 or false.
     */
    private int date;
    private int month;
    private int year;
    private boolean enabled;
    private boolean currentDay;
    private int yearArrayPos;
    private int dateArrayPos;
    /**
     * Stored, parcelled and returned as given; nothing in this class reads or checks its value.
     */
    private int selectAs;

    public ModelDayCell(int date, int month, int year, boolean enabled, boolean currentDay) {
        this.date = date;
        this.month = month;
        this.year = year;
        this.enabled = enabled;
        this.currentDay = currentDay;
    }

    /**
     * selectAs comes before dateArrayPos here, unlike the field order. Both are ints, so swapping
     * the two arguments still compiles.
     */
    public ModelDayCell(int date, int month, int year, boolean enabled, boolean currentDay, int yearArrayPos
            , int selectAs, int dateArrayPos) {
        this.date = date;
        this.month = month;
        this.year = year;
        this.enabled = enabled;
        this.currentDay = currentDay;
        this.yearArrayPos = yearArrayPos;
        this.dateArrayPos = dateArrayPos;
        this.selectAs = selectAs;
    }

    /**
     * With both flags left false, isEnabled() and isCurrentDay() return false for a cell built
     * this way.
     */
    public ModelDayCell(int date, int month, int year) {
        this.date = date;
        this.month = month;
        this.year = year;
    }

    /**
     * Builds a cell with no date; date, month and year stay 0.
     */
    public ModelDayCell(int selectAs, boolean enabled) {
        // Overloads are chosen by argument count: new ModelDayCell(5, true) lands here and sets
        // selectAs to 5 with date 0; setting a date needs the three-argument form.
        this.selectAs = selectAs;
        this.enabled = enabled;
    }

    /**
     * Month and year stay 0 here.
     */
    public ModelDayCell(int date, int selectAs, boolean enabled) {
        this.date = date;
        this.selectAs = selectAs;
        this.enabled = enabled;
    }

    /**
     * Must mirror writeToParcel. yearArrayPos and selectAs come before the two flags, and
     * dateArrayPos comes last; this is not the field declaration order.
     */
    protected ModelDayCell(Parcel in) {
        date = in.readInt();
        month = in.readInt();
        year = in.readInt();
        yearArrayPos = in.readInt();
        selectAs = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        enabled = in.readByte() != 0;
        currentDay = in.readByte() != 0;
        dateArrayPos = in.readInt();
    }

    public int getDateArrayPos() {
        return dateArrayPos;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getSelectAs() {
        return selectAs;
    }

    public int getYear() {
        return year;
    }

    public int getYearArrayPos() {
        return yearArrayPos;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * Each setter changes one field; nothing recomputes currentDay or enabled when the date
     * changes.
     */
    public void setDate(int date) {
        this.date = date;
    }

    public void setDateArrayPos(int dateArrayPos) {
        this.dateArrayPos = dateArrayPos;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setYearArrayPos(int yearArrayPos) {
        this.yearArrayPos = yearArrayPos;
    }

    public void setSelectAs(int selectAs) {
        this.selectAs = selectAs;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change of order or type here must also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(date);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeInt(yearArrayPos);
        dest.writeInt(selectAs);
        // enabled goes out before currentDay; both are single bytes, so swapping them on one side
        // only would silently exchange the two flags rather than fail.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (currentDay ? 1 : 0));
        dest.writeInt(dateArrayPos);
    }
}
