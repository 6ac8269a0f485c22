/*
 * Holds one date and its display text and carries it between Android components as a Parcelable.
 * Alongside the day, month and year ints it can keep a java.util.Calendar, weekday, season and
 * month names, the dateWithZero and monthWithZero strings and two array positions. Each
 * constructor fills a different subset while the rest stay at defaults. Sending goes through
 * writeToParcel and receiving through CREATOR, which calls the Parcel constructor; the two must
 * handle the same fields in the same order.
 */
package ai.alleno.utils.library.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Plain date holder passed as a Parcelable. Fields that the chosen constructor does not set stay 0
 * or null.
 */
public class ModelDate implements Parcelable {
    /**
     * Android finds this through the field name CREATOR, which Parcelable requires to be public
     * and static; renaming it breaks unparcelling at runtime.
     */
    public static final Creator<ModelDate> CREATOR = new Creator<ModelDate>() {
        @Override
        public ModelDate createFromParcel(Parcel in) {
            return new ModelDate(in);
        }

        @Override
        public ModelDate[] newArray(int size) {
            // Returns an array of nulls of the given size, which Parcel uses when reading arrays
            // of this type.
            return new ModelDate[size];
        }
    };
    private int date;
    private int month;
    private int year;
    private Calendar calendar; //full javaCalendar object
    private String weekDay;
    private String seasonName;
    private String monthName;
    private int yearArrayPos; //for reference from full javaCalendar array
    private int dateArrayPos; //for reference from full javaCalendar array
    private String dateWithZero;
    private String monthWithZero;

    /**
     * No-argument form for filling through setters; every int starts at 0 and every reference at
     * null.
     */
    public ModelDate() {
    }

    /**
     * Only the numbers are set; getCalendar, getWeekDay, getMonthName and the other string getters
     * return null until their setters are called.
     */
    public ModelDate(int date, int month, int year) {
        this.date = date;
        this.month = month;
        this.year = year;
    }

    /**
     * Leaves yearArrayPos and dateArrayPos at 0.
     */
    public ModelDate(int date, int month, int year, Calendar calendar, String weekDay,
               String seasonName, String monthName, String dateWithZero,
               String monthWithZero) {
        this.date = date;
        this.month = month;
        this.year = year;
        this.calendar = calendar;
        this.weekDay = weekDay;
        this.seasonName = seasonName;
        this.monthName = monthName;
        this.dateWithZero = dateWithZero;
        this.monthWithZero = monthWithZero;
    }

    /**
     * Leaves dateWithZero and monthWithZero null.
     */
    public ModelDate(int date, int month, int year, Calendar calendar, String weekDay,
               String seasonName, String monthName, int yearArrayPos,
               int dateArrayPos) {
        this.date = date;
        this.month = month;
        this.year = year;
        this.calendar = calendar;
        this.weekDay = weekDay;
        this.seasonName = seasonName;
        this.monthName = monthName;
        this.yearArrayPos = yearArrayPos;
        this.dateArrayPos = dateArrayPos;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later value.
     */
    protected ModelDate(Parcel in) {
        date = in.readInt();
        month = in.readInt();
        year = in.readInt();
        // The Calendar travels as a Serializable, so the receiver gets a new instance, not the
        // sender's object.
        calendar = (Calendar) in.readSerializable();
        // These strings may be null when a partial constructor built the sender; writeString and
        // readString carry null through unchanged.
        weekDay = in.readString();
        seasonName = in.readString();
        monthName = in.readString();
        yearArrayPos = in.readInt();
        dateArrayPos = in.readInt();
        dateWithZero = in.readString();
        monthWithZero = in.readString();
    }

    /**
     * Returns the stored Calendar object itself, so changing it also changes what this ModelDate
     * holds.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public int getDate() {
        return date;
    }

    public int getDateArrayPos() {
        return dateArrayPos;
    }

    public String getDateWithZero() {
        return dateWithZero;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getMonthWithZero() {
        return monthWithZero;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public int getYear() {
        return year;
    }

    public int getYearArrayPos() {
        return yearArrayPos;
    }

    /**
     * Nothing here keeps calendar and the date, month and year ints in step; each setter changes
     * only its own field.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setDateArrayPos(int dateArrayPos) {
        this.dateArrayPos = dateArrayPos;
    }

    public void setDateWithZero(String dateWithZero) {
        this.dateWithZero = dateWithZero;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setMonthWithZero(String monthWithZero) {
        this.monthWithZero = monthWithZero;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setYearArrayPos(int yearArrayPos) {
        this.yearArrayPos = yearArrayPos;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor and must change together with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(date);
        dest.writeInt(month);
        dest.writeInt(year);
        // A null calendar is allowed and reads back as null.
        dest.writeSerializable(calendar);
        dest.writeString(weekDay);
        dest.writeString(seasonName);
        dest.writeString(monthName);
        dest.writeInt(yearArrayPos);
        dest.writeInt(dateArrayPos);
        dest.writeString(dateWithZero);
        dest.writeString(monthWithZero);
    }
}
