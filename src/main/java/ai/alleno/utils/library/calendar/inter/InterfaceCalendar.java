/*
 * Gathers the request codes, Intent extra keys and callback types that the calendar screens share,
 * so a sender and a receiver use the same short strings when passing single dates, ranges, limits
 * and selected dates. The two nested interfaces are how a picked day cell or year is handed back
 * to the code that set up the list.
 */
package ai.alleno.utils.library.calendar.inter;

import ai.alleno.utils.library.calendar.model.ModelDayCell;
import ai.alleno.utils.library.calendar.model.ModelYear;

/**
 * Intent Keys
 */
public interface InterfaceCalendar {
    /**
     * Request codes for the single and dual pickers; they must differ so a returned result can be
     * matched to its picker.
     */
    int INTENT_CALENDER_SINGLE_PICKER = 1100;

    int INTENT_CALENDER_DUAL_PICKER = 1101;

    int CONSTANT_FOR_DOB_UPTO = 4;

    String INTENT_CALENDER_DATE = "d";
    String INTENT_CALENDER_MONTH = "m";
    String INTENT_CALENDER_YEAR = "y";

    String INTENT_CALENDER_TITLE = "t";

    /**
     * The from and to keys describe a range, and each end travels as separate day, month and year
     * extras.
     */
    String INTENT_CALENDER_DATE_FROM = "df";
    String INTENT_CALENDER_MONTH_FROM = "mf";
    String INTENT_CALENDER_YEAR_FROM = "yf";

    String INTENT_CALENDER_DATE_TO = "dt";
    String INTENT_CALENDER_MONTH_TO = "mt";
    String INTENT_CALENDER_YEAR_TO = "yt";

    String INTENT_CALENDER_DATA = "data";

    String INTENT_CALENDER_DATA_ONE = "do";
    String INTENT_CALENDER_DATA_TWO = "dt";

    String INTENT_CALENDER_SET_MIN_DATE_TODAY = "miDaTo";
    String INTENT_CALENDER_MIN_DATE = "minD";
    String INTENT_CALENDER_MIN_MONTH = "minM";
    String INTENT_CALENDER_MIN_YEAR = "minY";

    String INTENT_CALENDER_SET_MAX_DATE_TODAY = "maDaTo";
    String INTENT_CALENDER_MAX_DATE = "maxD";
    String INTENT_CALENDER_MAX_MONTH = "maxM";
    String INTENT_CALENDER_MAX_YEAR = "maxY";

    String INTENT_CALENDER_SELECTED_DATE = "cS";
    String INTENT_CALENDER_SELECTED_MONTH = "mS";
    String INTENT_CALENDER_SELECTED_YEAR = "YS";

    String COLON_SPACE = " : ";

    /**
     * Callback delivering a selected date cell
     */
    interface InterfaceDay {
        void getDate(ModelDayCell dayCell);
    }

    /**
     * Callback delivering a selected year item.
     */
    interface InterfaceYear {
        /**
         * RecyclerAdapterYears calls this from a row tap after it has cleared the previous year
         * and marked this one, so yearItem.isSelected() is already true here.
         */
        void getYear(ModelYear yearItem);
    }
}
