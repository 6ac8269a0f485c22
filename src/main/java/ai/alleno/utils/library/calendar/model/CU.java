package ai.alleno.utils.library.calendar.model;

/**
 * Calendar names and counts. mon, dOM and dMS are indexed by month (0 = January); dOM holds a
 * non-leap year; wd starts at Sunday; dMS maps a month to its entry in seasonName.
 */
public class CU {
    public String[] mon = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    public int[] dOM = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public String[] wd = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    public String[] seasonName = {"Winter", "Summer", "Monsoon", "Autumn"};
    public int[] dMS = {0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0};
}
