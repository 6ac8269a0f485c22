/*
 * Fixed lookup tables for calendar text; nothing here computes dates, so a leap-year February
 * needs its 29th day added by the caller.
 */
package ai.alleno.utils.library.calendar.model;

/**
 * Calendar names and counts. monthNames, monthDays and monthSeasons are indexed by month
 * (0 = January); monthDays holds a non-leap year; weekDays starts at Sunday; monthSeasons maps a
 * month to its entry in seasonName.
 */
public class CalendarData {
    public String[] monthNames = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    public int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Index with Calendar.DAY_OF_WEEK minus 1: Calendar.MONDAY is 2, giving weekDays[1], "Monday".
     */
    public String[] weekDays = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public String[] seasonName = {"Winter", "Summer", "Monsoon", "Autumn"};
    public int[] monthSeasons = {0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0};
}
