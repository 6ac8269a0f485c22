/*
 * Parses, shifts, compares and formats date strings, mostly in the "yyyy-MM-dd-HH:mm:ss" shape.
 * Many methods first turn a "T" separator into "-", so server stamps in that form parse too. The
 * instance from getInstance keeps a now calendar and a todayDate string, both refreshed on each
 * getInstance call. The age, validity, "Today"/"Yesterday" and current-date methods read these
 * instead of the live clock. parsedCalendar is reused as scratch by the parsing methods, and
 * getLocaleTimeStampNew overwrites now itself. Months in strings are 1-based and index monthNames
 * directly, while Calendar fields stay 0-based.
 */
package ai.alleno.utils.helpers;

import ai.alleno.utils.utility.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HelperTime {

    private Calendar now;
    private Calendar parsedCalendar;

    /**
     * Lazily created shared instance; the constructor is public, so other instances with their own
     * now can also exist.
     */
    private static HelperTime instance;

    /**
     * Static and shared by every instance; this is the pattern all the parsing methods expect,
     * e.g. "2024-03-05-14:07:09".
     */
    private static SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * True only when the first date falls on the calendar day right after the second, e.g. 1 March
     * against 28 February of the same year.
     */
    private boolean isConsecutiveDay(Calendar dateFirst, Calendar dateSecond) {
        // Cloned so that adding a day leaves the caller's calendar unchanged; Calendar rolls month
        // and year ends, e.g. 31 Dec 2023 plus one gives 1 Jan 2024.
        Calendar dayAfterSecond = (Calendar) dateSecond.clone();
        dayAfterSecond.add(Calendar.DAY_OF_MONTH, 1);

        int MonthFirst = dateFirst.get(Calendar.MONTH);
        int dayFirst = dateFirst.get(Calendar.DAY_OF_MONTH);

        int MonthSecond = dayAfterSecond.get(Calendar.MONTH);
        int dayFirstSecond = dayAfterSecond.get(Calendar.DAY_OF_MONTH);

        return (dayFirst == dayFirstSecond) && (MonthFirst == MonthSecond) && (dateFirst.get(Calendar.YEAR) == dayAfterSecond.get(Calendar.YEAR));
    }

    /**
     * Pads minutes and seconds to two digits, e.g. (9, 5, 7) gives "09:05:07". An hour of 12 is
     * written as "12".
     */
    private String formatTime(int a, int b, int c) {
        String temp;

        // Hours come from HOUR_OF_DAY (0 to 23), so only single digits get a leading zero, e.g. 14
        // stays "14".
        if (a < 10) {
            temp = "0" + a + ":" + getIntoTwo(b) + ":" + getIntoTwo(c);
        } else if (a == 12) {
            temp = "12:" + getIntoTwo(b) + ":" + getIntoTwo(c);
        } else {
            temp = a + ":" + getIntoTwo(b) + ":" + getIntoTwo(c);
        }

        return temp;
    }

    /**
     * Expects "yyyy-MM-dd" at the start, e.g. "2024-03-05" gives "05 Mar, 2024"; a month outside 1
     * to 12 throws ArrayIndexOutOfBoundsException.
     */
    private String formatDateLong(String date) {
        int MonthInt = Integer.parseInt(date.substring(5, 7));
        return date.substring(8, 10) + " " + monthNames[MonthInt] + ", " + date.substring(0, 4);
    }

    /**
     * Returned by getDateFormatWithToday for stamps whose date part equals todayDate.
     */
    public final String CONSTANT_TODAY = "Today";

    public HelperTime() {
        now = Calendar.getInstance();
        parsedCalendar = Calendar.getInstance();
        // Field initializers run before this body, so utcFormat already exists here; switching it
        // to UTC makes getLocaleTimeStamp read input as UTC.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Same "yyyy-MM-dd" shape that getInstance later builds, so either can be compared with
        // substring(0, 10) of a stamp.
        todayDate = HelperTime.standardFormat.format(new Date()).substring(0, 10);
    }

    private String todayDate;

    /**
     * Always hands back the first instance, with its now and todayDate refreshed on each call.
     */
    public static HelperTime getInstance() {
        if (instance == null) {
            instance = new HelperTime();
        }
        instance.now = Calendar.getInstance();
        // Month is shifted to 1-based to match the string form.
        instance.todayDate = instance.getDateStandardWithoutTime(instance.now.get(Calendar.DAY_OF_MONTH), instance.now.get(Calendar.MONTH) + 1, instance.now.get(Calendar.YEAR));

        return instance;
    }

    /**
     * @return current date as yyyy-MM-dd
     * helper method to support for file names
     */
    public static String getTimeForName() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getTimeStamp() {
        // Read from the clock at call time, not from now.
        return standardFormat.format(new Date());
    }

    /**
     * Parses only the "-" form, so a "T" stamp comes back unchanged after logging. Example: (90,
     * Calendar.MINUTE, "2024-03-05-23:00:00") gives "2024-03-06-00:30:00".
     */
    public String addTime(int number, int type, String date) {
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(HelperTime.standardFormat.parse(date));
            cal.add(type, number);

            return cal.get(Calendar.YEAR) + "-" + getIntoTwo(cal.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(cal.get(Calendar.DAY_OF_MONTH)) + "-" + formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        } catch (ParseException e) {
            L.log(e.getMessage());
            return date;
        }
    }

    /**
     * True when the parsed time lies before now, which is the moment of the last getInstance call
     * rather than the live clock; a parse failure gives false.
     */
    public boolean checkInValidTime(String time) {
        try {
            parsedCalendar.setTime(HelperTime.standardFormat.parse(time));

            if (parsedCalendar.before(now)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public int getAge(String date) {
        // Whole years from the "yyyy-MM-dd" date to now, less one if now has not reached that
        // month and day. Example: now 10 Mar 2024 and "2000-03-15" gives 24, then 23 since 10 <
        // 15.
        int age = now.get(Calendar.YEAR) - Integer.parseInt(date.substring(0, 4));

        // Calendar.MONTH is zero-based, the date string's month is not
        if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(date.substring(5, 7))) {
            age--;
        } else if (now.get(Calendar.MONTH) + 1 == Integer.parseInt(date.substring(5, 7))) {
            if (now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(date.substring(8, 10))) {
                age--;
            }
        }

        // A date after now gives a negative count, reported as 0.
        if (age >= 0) {
            return age;
        }

        return 0;
    }

    public Calendar getCalender() {
        return now;
    }

    public int getCurrentDate() {
        return now.get(Calendar.DATE);
    }

    public int getCurrentMonth() {
        // Zero-based, as Calendar keeps it, unlike the 1-based months in the strings.
        return now.get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return now.get(Calendar.YEAR);
    }

    public String getDate() {
        // Reads the live clock, so it can differ from todayDate on an instance not refreshed by
        // getInstance.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-" + getIntoTwo(calendar.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String[] getDateCred(String date) {
        // Day, month and year as written plus the month's short name, e.g. "2024-03-05" gives
        // {"05", "03", "2024", "Mar"}.
        int indexM = Integer.parseInt(date.substring(5, 7));
        return new String[]{date.substring(8, 10), date.substring(5, 7), date.substring(0, 4), monthNames[indexM]};
    }

    public String getDateForChat(String date) {
        // Only 19-character stamps are handled, in either "T" or "-" form; other lengths give an
        // empty string, and a stamp that fails to parse comes back unchanged.
        if (date.length() == 19) {
            try {
                parsedCalendar.setTime(HelperTime.standardFormat.parse(date.replace("T", "-")));

                if (date.substring(0, 10).equals(todayDate)) {
                    return getWithAmPm(date.substring(11, 19));
                } else if (isConsecutiveDay(now, parsedCalendar)) {
                    return "Yesterday " + getWithAmPm(date.substring(11, 19));
                } else {
                    return formatDateLong(date.substring(0, 10)) + " " + getWithAmPm(date.substring(11, 19));
                }
            } catch (ParseException e) {
                return date;
            }
        }
        return "";
    }

    public String getDateFormatWithToday(String date) {
        try {
            // The replaced string is what comes back on a parse failure.
            date = date.replace("T", "-");
            parsedCalendar.setTime(HelperTime.standardFormat.parse(date));

            if (date.substring(0, 10).equals(todayDate)) {
                return CONSTANT_TODAY;
            } else if (isConsecutiveDay(now, parsedCalendar)) {
                return "Yesterday";
            }

            date = formatDateLong(date.substring(0, 10));
        } catch (ParseException e) {
            return date;
        }

        return date;
    }

    /**
     * Month is clamped to 1 to 12 before the lookup, so 0 reads as "Jan" and 13 as "Dec".
     */
    public String getDateFromatWithoutDate(int month, int year) {

        month = month > 12 ? 12 : month > 0 ? month : 1;

        return monthNames[month] + ", " + year;
    }

    public String getDateInFormat(int day, int month, int year) {

        month = month > 12 ? 12 : month < 0 ? 0 : month;

        // The day is not padded, e.g. (5, 3, 2024) gives "5 Mar, 2024".
        return day + " " + monthNames[month] + ", " + year;
    }

    public String getDateInFormat(String date) {
        return formatDateLong(date.substring(0, 10));
    }

    public String getDateInStandard(int year, int month, int days) {
        // Midnight of the given 1-based month and day, e.g. (2024, 3, 5) gives
        // "2024-03-05-00:00:00".
        return (year + "-" + getIntoTwo(month) + "-" + getIntoTwo(days) + "-00:00:00");
    }

    public String getDateStandardWithoutTime(int day, int month, int year) {
        return (year + "-" + getIntoTwo(month) + "-" + getIntoTwo(day));
    }

    public String getDateToPost(int day, int month, int year) {
        String date = null;
        try {
            // 1-based month, e.g. (5, 3, 2024) gives "05/03/2024".
            date = getIntoTwo(day) + "/" + getIntoTwo(month) + "/" + year;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public int getDaysDifference(String first, String second) {
        try {

            first = first.replace("T", "-");
            // A bare "yyyy-MM-dd" is padded to midnight so it parses with the standard pattern.
            first = first.length() == 10 ? first + "-00:00:00" : first;

            second = second.replace("T", "-");
            second = second.length() == 10 ? second + "-00:00:00" : second;

            Calendar calendarFirst = Calendar.getInstance();
            Calendar calendarSecond = Calendar.getInstance();

            calendarFirst.setTime(HelperTime.standardFormat.parse(first));
            calendarSecond.setTime(HelperTime.standardFormat.parse(second));

            if (calendarFirst.before(calendarSecond)) {
                // Integer division of the millisecond gap drops partial days, e.g. "2024-01-01" to
                // "2024-01-03-12:00:00" gives 2.
                return (int) ((calendarSecond.getTime().getTime() - calendarFirst.getTime().getTime()) / (24 * 60 * 60 * 1000));
            } else if (calendarFirst.equals(calendarSecond)) {
                return 0;
            }
        } catch (ParseException e) {
            L.log(e.getMessage());
            return -1;
        }

        // A first date later than the second gives -1, the same value as a parse failure.
        return -1;
    }

    public String getIntoTwo(int value) {
        // Pads single digits only, e.g. 7 gives "07" and 12 stays "12".
        return value > 9 ? (value + "") : ("0" + value);
    }

    /**
     * Separate from standardFormat, so the UTC zone set in the constructor affects only the UTC
     * conversions.
     */
    private SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    /**
     * Interprets the date as UTC and reads it back in the device zone, using its own calendar so
     * now is left untouched.
     */
    public String getLocaleTimeStamp(String date) {
        try {
            date = date.replaceAll("T", "-");
            Calendar converted = Calendar.getInstance();
            converted.setTimeZone(TimeZone.getTimeZone("UTC"));
            converted.setTime(utcFormat.parse(date));
            converted.setTimeZone(TimeZone.getDefault());
            // With the device at UTC+05:30, "2024-01-01T22:00:00" gives "2024-01-02-03:30:00".
            return converted.get(Calendar.YEAR) + "-" + getIntoTwo(converted.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(converted.get(Calendar.DAY_OF_MONTH)) + "-" + getIntoTwo(converted.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(converted.get(Calendar.MINUTE)) + ":" + getIntoTwo(converted.get(Calendar.SECOND));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public String getLocaleTimeStampNew(String date) {
        try {
            date = date.replaceAll("T", "-");
            // Works on the shared now, so afterwards now holds this converted time in the device
            // zone, and every method reading now sees it until getInstance resets it.
            now.setTimeZone(TimeZone.getTimeZone("UTC"));
            now.setTime(utcFormat.parse(date));
            now.setTimeZone(TimeZone.getDefault());

            return now.get(Calendar.YEAR) + "-" + getIntoTwo(now.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(now.get(Calendar.DAY_OF_MONTH)) + "-" + getIntoTwo(now.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(now.get(Calendar.MINUTE)) + ":" + getIntoTwo(now.get(Calendar.SECOND));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public int getMinuteDifference(String first, String second) {
        try {
            first = first.replace("T", "-");
            first = first.length() == 10 ? first + "-00:00:00" : first;

            second = second.replace("T", "-");
            second = second.length() == 10 ? second + "-00:00:00" : second;

            Calendar calendarFirst = Calendar.getInstance();
            Calendar calendarSecond = Calendar.getInstance();

            calendarFirst.setTime(HelperTime.standardFormat.parse(first));
            calendarSecond.setTime(HelperTime.standardFormat.parse(second));

            if (calendarFirst.before(calendarSecond) || calendarFirst.equals(calendarSecond)) {
                // Minutes, truncated, when first is not after second, e.g. 10:00:00 to 10:02:59
                // gives 2; a parse failure gives 0 and a later first gives -1.
                return (int) ((calendarSecond.getTime().getTime() - calendarFirst.getTime().getTime()) / (60 * 1000));
            }
        } catch (ParseException e) {
            return 0;
        }

        return -1;
    }

    /**
     * Index 0 is padding so that 1-based months index directly.
     */
    private final String[] monthNames = {"", "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    public String getMonthInWord(int value) {
        value = value > 12 ? 12 : value > 0 ? value : 1;
        return monthNames[value];
    }

    public int getMonthSub(int type, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(type, -value);
        // Zero-based month after moving the live clock back by value units of the given Calendar
        // field, e.g. in January (Calendar.MONTH, 1) gives 11.
        return calendar.get(Calendar.MONTH);
    }

    public String getSubtractDate(String serverDate, int type, int value) {
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(HelperTime.standardFormat.parse(serverDate));
            cal.add(type, -value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When parsing fails the subtraction is skipped, so the current time is formatted instead.
        return cal.get(Calendar.YEAR) + "-" + getIntoTwo(cal.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(cal.get(Calendar.DAY_OF_MONTH)) + "-" + getIntoTwo(cal.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(cal.get(Calendar.MINUTE)) + ":" + getIntoTwo(cal.get(Calendar.SECOND));
    }

    public int getSubtractOnly(int type, int value) {
        Calendar cal = Calendar.getInstance();
        cal.add(type, -value);
        // Reads back the same field after subtracting, e.g. (Calendar.YEAR, 1) gives last year's
        // number.
        return cal.get(type);
    }

    public String getTimeStampToPost(String date) {
        try {
            Calendar calendar = Calendar.getInstance();

            date = date.replace("T", "-");
            calendar.setTime(HelperTime.standardFormat.parse(date));

            // E.g. "2024-03-05T14:07:09" gives "05/03/2024 14:07:09"; any exception returns the
            // input with "T" replaced.
            return getIntoTwo(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + getIntoTwo(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + getIntoTwo(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(calendar.get(Calendar.MINUTE)) + ":" + getIntoTwo(calendar.get(Calendar.SECOND));
        } catch (Exception e) {
            return date;
        }
    }
    public String getTimeStampToPostVitals(String date) {
        try {
            Calendar calendar = Calendar.getInstance();

            date = date.replace("T", "-");
            calendar.setTime(HelperTime.standardFormat.parse(date));

            // Seconds follow a space here, e.g. "05/03/2024 14:07 09".
            return getIntoTwo(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + getIntoTwo(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " + getIntoTwo(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(calendar.get(Calendar.MINUTE))+ " " + getIntoTwo(calendar.get(Calendar.SECOND));
        } catch (Exception e) {
            return date;
        }
    }

    public String getTimeStamps() {
        // Formats the stored now, not the live clock.
        return now.get(Calendar.YEAR) + "-" + getIntoTwo(now.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(now.get(Calendar.DAY_OF_MONTH)) + "-" + getIntoTwo(now.get(Calendar.HOUR_OF_DAY)) + ":" + getIntoTwo(now.get(Calendar.MINUTE)) + ":" + getIntoTwo(now.get(Calendar.SECOND));
    }

    public String getWithAmPm(String time) {
        // Expects 24-hour "HH:mm..."; 13 to 23 lose 12, 12 stays, and 0 to 11 stay as written with
        // AM, e.g. "15:30:00" gives "03:30 PM" and "00:15:00" gives "00:15 AM".
        int hour = Integer.parseInt(time.substring(0, 2));

        if (hour == 12) {
            time = time.replace(time.substring(0, 2), "12");
            return time.substring(0, 5) + " PM";
        } else if (hour >= 12) {
            hour = hour - 12;
            // only the hour part is replaced, minutes may hold the same digits
            time = (hour < 10 ? "0" + hour : hour + "") + time.substring(2);
            return time.substring(0, 5) + " PM";
        }

        return time.substring(0, 5) + " AM";
    }

    public String subTime(int number, int type) {
        Calendar cal = Calendar.getInstance();
        // Moves the live clock back, e.g. (2, Calendar.HOUR) gives the time two hours ago.
        cal.add(type, -number);

        return cal.get(Calendar.YEAR) + "-" + getIntoTwo(cal.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(cal.get(Calendar.DAY_OF_MONTH)) + "-" + formatTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    public String getTimeStamp(String chatDate) {
        // Needs the time at index 11 to 19, giving e.g. "Today 02:07 PM"; shorter input throws
        // StringIndexOutOfBoundsException.
        return getDateFormatWithToday(chatDate) + " " + getWithAmPm(chatDate.substring(11, 19));
    }

    /**
     * Same as the other addTime except a parse failure prints the stack trace instead of logging.
     */
    public String addTime(String date, int number, int type) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(HelperTime.standardFormat.parse(date));
            calendar.add(type, number);
            return calendar.get(Calendar.YEAR) + "-" + getIntoTwo(calendar.get(Calendar.MONTH) + 1) + "-" + getIntoTwo(calendar.get(Calendar.DAY_OF_MONTH)) + "-" + formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
