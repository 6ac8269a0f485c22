/*
 * Runs a date-range picker: a horizontal strip of years and, below it, twelve month rows, each a
 * seven-column grid of day cells; taps choose a from day and a to day that are returned to the
 * caller. onCreate reads limits and preset dates from Intent extras and builds fromDate and toDate
 * for any presets. It then calls populateYears, which creates one ModelYear per year and builds
 * the focused year's months through fillMonths and setView. getYear builds other years' months on
 * first use and caches them on their ModelYear, so selections persist as selectAs codes on the
 * cached ModelDayCell objects. DayViewHolder.onClick rewrites those codes, fromDate, toDate, the
 * header texts and the year marks, and onClickFloat returns both dates.
 */
package ai.alleno.utils.library.calendar;

import ai.alleno.R;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;
import ai.alleno.utils.library.calendar.model.CalendarData;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.library.calendar.model.ModelDayCell;
import ai.alleno.utils.library.calendar.model.ModelMonth;
import ai.alleno.utils.library.calendar.model.ModelYear;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ActivityCalenderDual extends AppCompatActivity implements InterfaceCalendar.InterfaceYear {

    /**
     * Selection codes stored through setSelectAs on cells and passed for years. The literals 2, 4
     * and 5 are also used: DayAdapter draws 2 as a to end joined to a range, 4 as a from end with
     * no joined range and 5 as a to end with no joined range.
     */
    public static final int SELECT_FROM = 1;
    public static final int SELECT_NONE = 0;
    public static final int SELECT_SPAN = 3;

    private CustomTextView fromTextView, toTextView;
    private CalendarData calendarData = new CalendarData();
    /**
     * A month limit of -1 means no month limit in that year. A day limit only matters in its limit
     * month, so the default of today's day has no effect unless the matching month limit is set.
     */
    private int todayDay, todayMonth, todayYear, maxYear, maxMonth = -1, maxDay = 0, minYear, minMonth = -1, minDay = 0;
    private RecyclerAdapterMonths monthAdapter;
    /**
     * Index i holds year maxYear - i. Each item's month list stays null until that year is first
     * shown, and is then kept for reuse.
     */
    private ArrayList<ModelYear> yearItems = new ArrayList<>();
    /**
     * Holds today only until setFromDate, setToDate or the holder's update methods call set on it,
     * so today's fields are copied out first in onCreate.
     */
    private Calendar todayCalendar;
    private int selectedFromYear, selectedFromMonth, selectedFromDay, selectedToYear, selectedToMonth, selectedToDay;
    /**
     * True while a preset date from the intent is still waiting for setView to reach its day.
     * setView clears the flag once it has built that cell.
     */
    private boolean fromSelectionPending, toSelectionPending;
    /**
     * Null when unset. Their year and date array positions locate their cells in the yearItems
     * cache and in a month's grid.
     */
    private ModelDate fromDate, toDate;
    private RecyclerAdapterYears yearAdapter;

    /**
     * For example, 7 gives "07", 12 gives "12", and a four-digit year comes back unchanged.
     */
    private String twoDigits(int i) {
        return i > 9 ? i + "" : "0" + i;
    }

    private String formatDate(int dayOfMonth, int month, int year) {
        // Produces the day, the first three characters of the month name, a comma and the year.
        // Every monthNames entry must be at least three characters long, or substring throws.
        return dayOfMonth + " " + calendarData.monthNames[month].substring(0, 3) + ", " + year;
    }

    /**
     * Takes a zero-based month index and no year; setView adds the leap day itself after calling
     * this.
     */
    private int daysInMonth(int month) {
        return calendarData.monthDays[month];
    }

    /**
     * Fills yearItems, marks the preset years, and builds months only for the focused year, which
     * is the from year when it is in range. yearItems is only appended to, so this is meant for a
     * single call from onCreate.
     */
    private void populateYears() {
        RecyclerView yearRV = findViewById(R.id.id_recycler_view_year);
        // For example, a from year ten below maxYear gives itemNo 10.
        int itemNo = selectedFromYear <= maxYear && selectedFromYear >= minYear ? maxYear - selectedFromYear : 0;
        // True when both presets fall in the same year; that year alone is marked SELECT_SPAN.
        boolean repeat = toSelectionPending && fromSelectionPending && selectedFromYear == selectedToYear;
        int diff = maxYear - minYear;
        // Runs diff + 1 times, so both limit years are included, latest first.
        for (int i = 0; i < diff + 1; i++) {
            if (repeat) {
                if (selectedFromYear == maxYear - i) {
                    yearItems.add(new ModelYear(maxYear - i, true, SELECT_SPAN));
                    // itemNo already points at selectedFromYear when it is in range, else at 0,
                    // the max year.
                    itemNo = i;
                } else {
                    yearItems.add(new ModelYear(maxYear - i, false, SELECT_NONE));
                }
            } else if (fromSelectionPending && selectedFromYear == maxYear - i) {
                yearItems.add(new ModelYear(maxYear - i, true, SELECT_FROM));
                itemNo = i;
            } else if (toSelectionPending && selectedToYear == maxYear - i) {
                // The to year takes the literal code 2 when it differs from a pending from year.
                yearItems.add(new ModelYear(maxYear - i, true, 2));
            } else
                yearItems.add(new ModelYear(maxYear - i, false, SELECT_NONE));

        }
        // reverseLayout is true, so index 0, the latest year, sits where the reversed layout
        // begins.
        yearRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        yearAdapter = new RecyclerAdapterYears(getResources(), this, yearItems, false);
        yearRV.setAdapter(yearAdapter);
        // Only the focused year gets a month list here; getYear builds the others later.
        yearItems.get(itemNo).setArrayListParent(new ArrayList<ModelMonth>());
        // Passing selectedFromYear as pos means the month list scrolls to the from month only when
        // the focused year is the from year.
        populateMonths(yearItems.get(itemNo).getArrayListParent(), selectedFromYear, itemNo, yearItems.get(itemNo).getYear());
        yearRV.scrollToPosition(itemNo);
    }

    /**
     * Replaces the monthAdapter field; the click handlers and getYear then work through this
     * adapter.
     */
    private void populateMonths(ArrayList<ModelMonth> arrayListParent, int pos, int yearPos, int y) {
        RecyclerView monthsRV = findViewById(R.id.id_recycler_view);
        monthsRV.setLayoutManager(new LinearLayoutManager(this));
        fillMonths(arrayListParent, y, yearPos);
        monthAdapter = new RecyclerAdapterMonths(arrayListParent);
        monthsRV.setAdapter(monthAdapter);
        if (y == pos)
            monthsRV.scrollToPosition(selectedFromMonth);
    }

    private void fillMonths(ArrayList<ModelMonth> arrayListParent, int pos, int yearPos) {
        // Always 12 rows indexed by month. RecyclerAdapterMonths takes the month name from the row position and
        // treats position 11 as the last row.
        for (int i = 0; i < 12; i++) {
            // pos holds a year value here and reaches setView as currentYear. yearPos is that
            // year's index in yearItems and is stored in every cell.
            ModelMonth weekRow = new ModelMonth(new ArrayList<ModelDayCell>());
            setView(weekRow.getDayList(), pos, i, yearPos);

            arrayListParent.add(weekRow);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity_calender_dual);
        // Today's date is read before any later call moves todayCalendar.
        todayCalendar = Calendar.getInstance(Locale.getDefault());
        todayDay = todayCalendar.get(Calendar.DATE);
        todayMonth = todayCalendar.get(Calendar.MONTH);
        todayYear = todayCalendar.get(Calendar.YEAR);
        Intent intent = getIntent();
        // Preset keys are yf/mf/df for the from date and yt/mt/dt for the to date; months are
        // zero-based, as with Calendar.MONTH.
        selectedFromYear = intent.getIntExtra("yf", todayYear);
        selectedFromMonth = intent.getIntExtra("mf", -1);
        selectedFromDay = intent.getIntExtra("df", 0);
        selectedToYear = intent.getIntExtra("yt", 0);
        selectedToMonth = intent.getIntExtra("mt", -1);
        selectedToDay = intent.getIntExtra("dt", 0);
        fromTextView = findViewById(R.id.id_text_date_from);
        toTextView = findViewById(R.id.id_text_date_to);
        boolean minDateToToday = intent.getBooleanExtra("miDaTo", false);
        boolean maxDateToToday = intent.getBooleanExtra("maDaTo", false);
        // Without extras, years run from 100 before to 10 after the current year, with no month
        // limit.
        maxYear = getIntent().getIntExtra("maxY", todayYear + 10);
        minYear = getIntent().getIntExtra("minY", todayYear - 100);
        maxMonth = getIntent().getIntExtra("maxM", -1);
        minMonth = getIntent().getIntExtra("minM", -1);
        maxDay = getIntent().getIntExtra("maxD", todayDay);
        minDay = getIntent().getIntExtra("minD", todayDay);
        // Only one limit flag counts, and maxDateToToday wins. When neither is set and no from year
        // was given, both selected years become maxYear.
        if (maxDateToToday) {
            // Today becomes the last usable day. setView flags later days of this month and every
            // later month of this year, so they draw as padding and take no clicks.
            maxYear = todayYear;
            minYear = getIntent().getIntExtra("minY", todayYear - 100);
            maxMonth = todayMonth;
            maxDay = todayDay;
        } else if (minDateToToday) {
            // Mirror case: setView flags earlier days of this month and earlier months of this
            // year.
            minYear = todayYear;
            maxYear = getIntent().getIntExtra("maxY", todayYear + 10);
            minMonth = todayMonth;
            minDay = todayDay;
        } else if (!intent.hasExtra("yf"))
            selectedFromYear = selectedToYear = maxYear;
        // A from preset needs a nonzero year, a month other than -1 and a nonzero day. Otherwise
        // the from fields fall back to today, fromDate stays null and setView marks nothing as
        // from.
        if (selectedFromYear == 0 || selectedFromMonth == -1 || selectedFromDay == 0) {
            selectedFromYear = todayCalendar.get(Calendar.YEAR);
            selectedFromMonth = todayCalendar.get(Calendar.MONTH);
            selectedFromDay = todayCalendar.get(Calendar.DATE);
        } else {
            fromDate = new ModelDate();
            // setView later sets this ModelDate's grid and year positions when it builds the
            // preset day's cell.
            setFromDate(new ModelDayCell(selectedFromDay, selectedFromMonth, selectedFromYear));
            fromSelectionPending = true;
        }
        if (intent.getStringExtra(("t")) != null)
            setupToolbar(intent.getStringExtra("t"));
        else
            setupToolbar("Select Dates");
        // A to preset needs all three parts, checked the same way.
        if (selectedToDay == 0 || selectedToYear == 0 || selectedToMonth == -1) {
            toTextView.setText(R.string.string_text_date_empty);
        } else {
            toDate = new ModelDate();
            // setToDate also shows the submit controls.
            setToDate(new ModelDayCell(selectedToDay, selectedToMonth, selectedToYear));
            toSelectionPending = true;
        }
        // Must come after both presets are built, because setView writes positions into fromDate
        // and toDate.
        populateYears();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // After finish(), the item still goes on to super.
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar(String programmerSetTitle) {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(programmerSetTitle);
        }
    }

    /* Year Callback*/

    @Override
    public void getYear(ModelYear yearItem) {
        // The index found here is stored as yearArrayPos in every cell built below, and the click
        // code uses it to reach cells through yearItems. A year missing from yearItems changes
        // nothing.
        int itemPos;
        if ((itemPos = yearItems.indexOf(yearItem)) != -1) {
            // Months are built once per year and cached on the ModelYear, so later visits reuse the same
            // cell objects and selection marks.
            if (yearItem.getArrayListParent() != null) {
                // monthAdapter is first created by populateYears during onCreate.
                monthAdapter.setMonths(yearItem.getArrayListParent());
            } else {
                yearItem.setArrayListParent(new ArrayList<ModelMonth>());
                fillMonths(yearItem.getArrayListParent(), yearItem.getYear(), itemPos);
                monthAdapter.setMonths(yearItem.getArrayListParent());
            }
        }
    }

    /**
     * Shows one row per entry of the current year's month list. It keeps the list it is given, so
     * cell changes made elsewhere appear on the next bind.
     */
    public class RecyclerAdapterMonths extends RecyclerView.Adapter<RecyclerAdapterMonths.ViewHolder> {
        private ArrayList<ModelMonth> months;

        private RecyclerAdapterMonths(ArrayList<ModelMonth> months) {
            this.months = months;
        }

        private void setMonths(ArrayList<ModelMonth> months) {
            this.months = months;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerAdapterMonths.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerAdapterMonths.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_activity_calander_recycler_parent, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapterMonths.ViewHolder holder, int position) {
            // The last month row hides its bottom separator view.
            if (position == 11) {
                holder.itemView.findViewById(R.id.id_view_bottom).setVisibility(View.GONE);
            }
            // Each row hands its own cell list to the DayAdapter owned by its holder.
            holder.dayAdapter.setDays(months.get(position).getDayList());
            // monthSeasons maps a month index to an index into seasonName.
            holder.monthText.setText(calendarData.monthNames[position] + " : " + calendarData.seasonName[calendarData.monthSeasons[position]]);
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        /**
         * With seven grid columns each grid line is one week, starting Sunday, matching the
         * padding setView adds.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private CustomTextView monthText;
            private DayAdapter dayAdapter;

            private ViewHolder(View itemView) {
                super(itemView);
                monthText = itemView.findViewById(R.id.id_text_month);
                RecyclerView monthRV = itemView.findViewById(R.id.id_recycler_view_child);
                monthRV.setLayoutManager(new GridLayoutManager(ActivityCalenderDual.this, 7));
                dayAdapter = new DayAdapter();
                monthRV.setAdapter(dayAdapter);

            }
        }
    }

    /**
     * A cell's index in days equals the cpos set by setView, which is also the dateArrayPos kept
     * in fromDate and toDate, so handlers can index days directly with those values.
     */
    class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
        private ArrayList<ModelDayCell> days;
        /**
         * Colours are read once, when the adapter is created.
         */
        private int colorLight = getResources().getColor(R.color.colorCalenderTextColorLight),
                colorPrimaryBlack = getResources().getColor(R.color.color_button_fill_primary_black),
                colorText = getResources().getColor(R.color.colorCalenderTextColor),
                colorWhite = getResources().getColor(R.color.colorCalenderTextWhite);


        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_activity_calander_recycler_chid, parent, false));
        }

        void setDays(ArrayList<ModelDayCell> days) {
            this.days = days;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            ModelDayCell d = days.get(position);
            // Cells for which isEnabled() is true are drawn blank and take no clicks. The selection
            // visuals are cleared because this holder may be recycled from a selected cell.
            if (d.isEnabled()) {
                holder.container.setClickable(false);
                holder.dayText.setTextColor(colorLight);
                holder.dayText.setText("");
                holder.container.setSelected(false);
                holder.leftView.setSelected(false);
                holder.rightView.setSelected(false);
            } else {
                // The side views are lit on the side facing the rest of the range: the right view
                // for a joined from end, the left for a joined to end, and both for days in
                // between.
                if (d.getSelectAs() != SELECT_NONE) {
                    holder.container.setSelected(true);
                    holder.bottomText.setVisibility(View.VISIBLE);
                    if (d.getSelectAs() == SELECT_FROM) {  //selected from
                        holder.bottomText.setText("From");
                        holder.dayText.setTextColor(colorWhite);
                        holder.leftView.setSelected(false);
                        holder.rightView.setSelected(true);
                    } else if (d.getSelectAs() == 2) {   //selected to
                        holder.bottomText.setText("To");
                        holder.dayText.setTextColor(colorWhite);
                        holder.rightView.setSelected(false);
                        holder.leftView.setSelected(true);
                    } else if (d.getSelectAs() == SELECT_SPAN) {   //between from and to
                        holder.dayText.setTextColor(colorText);
                        holder.bottomText.setVisibility(View.GONE);
                        holder.container.setSelected(false);
                        holder.leftView.setSelected(true);
                        holder.rightView.setSelected(true);
                    } else if (d.getSelectAs() == 4) {   //selected from
                        holder.bottomText.setText("From");
                        holder.dayText.setTextColor(colorWhite);
                        holder.leftView.setSelected(false);
                        holder.rightView.setSelected(false);
                    } else if (d.getSelectAs() == 5) {   //selected to
                        holder.bottomText.setText("To");
                        holder.dayText.setTextColor(colorWhite);
                        holder.leftView.setSelected(false);
                        holder.rightView.setSelected(false);
                    }
                } else {
                    holder.bottomText.setVisibility(View.GONE);
                    holder.leftView.setSelected(false);
                    holder.rightView.setSelected(false);
                    holder.container.setSelected(false);
                    if (d.isCurrentDay()) {
                        holder.dayText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    } else
                        holder.dayText.setTextColor(colorPrimaryBlack);
                }
            }
            // Runs for every cell, so padding cells also show their day number, in the light
            // colour set above.
            holder.dayText.setText(d.getDate() + "");
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private LinearLayout container;
            private CustomTextView dayText, bottomText;
            private View leftView, rightView;

            DayViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.id_calender_child_linear);
                dayText = itemView.findViewById(R.id.id_calender_child_text);
                bottomText = itemView.findViewById(R.id.id_calender_child_text_bottom);
                leftView = itemView.findViewById(R.id.id_calender_child_view_left);
                rightView = itemView.findViewById(R.id.id_calender_child_view_right);
                container.setOnClickListener(this);
                dayText.setOnClickListener(this);
                bottomText.setOnClickListener(this);
            }

            /**
             * True when d falls strictly before the cell. For example, d on day 10 and the cell on
             * day 12 of the same month gives true, and the same day gives false.
             */
            private boolean isBeforeDate(ModelDate d, ModelDayCell dayCell) {
                if (d.getMonth() == dayCell.getMonth() && d.getYear() == dayCell.getYear()) {
                    if (d.getDate() >= dayCell.getDate())
                        return false;
                    else
                        return true;
                } else {
                    if ((d.getMonth() < dayCell.getMonth() && d.getYear() == dayCell.getYear()) || d.getYear() < dayCell.getYear()) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * True when d falls strictly after the cell. A later year is enough on its own,
             * whatever the months are.
             */
            private boolean isAfterDate(ModelDate d, ModelDayCell dayCell) {
                return ((d.getMonth() == dayCell.getMonth() && d.getYear() == dayCell.getYear())
                        && d.getDate() > dayCell.getDate()) || (d.getMonth() > dayCell.getMonth()
                        && d.getYear() == dayCell.getYear()) || d.getYear() > dayCell.getYear();
            }

            /**
             * Resets the code of the cell that d points at. When that cell is in this grid, it is
             * changed and redrawn here. Otherwise it is reached through the yearItems cache, which
             * needs that year's months to be built already. Its month row is refreshed only when
             * it shares the clicked cell's year.
             */
            private void clearSelection(ModelDate d, ModelDayCell dayCell) {
                if (d.getMonth() == dayCell.getMonth() && d.getYearArrayPos() == dayCell.getYearArrayPos()) {
                    days.get(d.getDateArrayPos()).setSelectAs(SELECT_NONE);
                    DayAdapter.this.notifyItemChanged(d.getDateArrayPos());
                } else {
                    ModelMonth weekRow = yearItems.get(d.getYearArrayPos()).getArrayListParent().get(d.getMonth());
                    weekRow.getDayList().get(d.getDateArrayPos()).setSelectAs(SELECT_NONE);
                    if (d.getYearArrayPos() == dayCell.getYearArrayPos())
                        monthAdapter.notifyItemChanged(d.getMonth());
                }
            }

            /**
             * Redraws a from–to pair with the codes l, r and a, then makes the old to day the from
             * date and clears the to date. For example, from at 5 and to at 9 in one month, called
             * with NONE, 4, NONE: 5 becomes NONE, 6 to 8 become NONE, 9 becomes 4, and positions 5
             * through 9 are redrawn.
             */
            private void selectRange(ModelDate from, ModelDate to, int l, int r, int a) {
                int f = from.getDateArrayPos(), t = to.getDateArrayPos();
                if (from.getYearArrayPos() == to.getYearArrayPos() && from.getMonth() == to.getMonth()) {
                    days.get(f).setSelectAs(l);
                    days.get(t).setSelectAs(r);
                    for (int i = f + 1; i < t; i++)
                        days.get(i).setSelectAs(a);
                    DayAdapter.this.notifyItemRangeChanged(f, t - f + 1);
                    // updateFromDate and updateToDate both write this holder's label; because
                    // updateToDate(null) runs last, the clicked cell ends with its label hidden.
                    updateFromDate(days.get(to.getDateArrayPos()));
                } else {
                    // When from and to are in different months, only the to cell changes, found
                    // through the cache.
                    ModelDayCell dayCell = yearItems.get(to.getYearArrayPos()).getArrayListParent().get(to.getMonth()).getDayList().get(to.getDateArrayPos());
                    dayCell.setSelectAs(r);
                    monthAdapter.notifyItemChanged(dayCell.getMonth());
                    updateFromDate(dayCell);
                }
                updateToDate(null);
            }

            /**
             * Acts only when the cell is in from's month and year; a range that crosses months
             * gets no in-between marks from this method. The loop marks days only when from's
             * position is below the cell's.
             */
            private void selectRangeFrom(ModelDate from, ModelDayCell dayCell, int f, int t, int a) {
                if (from.getYearArrayPos() == dayCell.getYearArrayPos() && from.getMonth() == dayCell.getMonth()) {
                    int i = from.getDateArrayPos();
                    int i1 = dayCell.getDateArrayPos();
                    days.get(i).setSelectAs(f);
                    days.get(i1).setSelectAs(t);
                    for (int j = i + 1; j < i1; j++) {
                        days.get(j).setSelectAs(a);
                    }
                    DayAdapter.this.notifyItemRangeChanged(i, i1 - i + 1);
                }
            }

            /**
             * Builds fromDate with the cell's year index and grid position, so later clicks can
             * find it. Null clears it and shows the placeholder text.
             */
            void updateFromDate(ModelDayCell dayCell) {
                if (dayCell != null) {
                    Calendar c = todayCalendar;
                    c.set(dayCell.getYear(), dayCell.getMonth(), dayCell.getDate());
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives an index
                    // from 0 to 6 into weekDays.
                    fromDate = new ModelDate(dayCell.getDate(), dayCell.getMonth(),
                            dayCell.getYear(), c, calendarData.weekDays[
                            todayCalendar.get(Calendar.DAY_OF_WEEK) - 1], null,
                            calendarData.monthNames[dayCell.getMonth()], dayCell.getYearArrayPos(),
                            dayCell.getDateArrayPos());
                    fromTextView.setText(formatDate(dayCell.getDate(), dayCell.getMonth(),
                            dayCell.getYear()));
                    bottomText.setText("From");
                    bottomText.setVisibility(View.VISIBLE);
                } else {
                    bottomText.setVisibility(View.GONE);
                    bottomText.setText("");
                    fromDate = null;
                    fromTextView.setText("--/---/-----");
                }
            }

            /**
             * The submit controls appear only when a from date already exists, so callers set
             * fromDate before calling this with a cell.
             */
            void updateToDate(ModelDayCell dayCell) {
                if (dayCell != null) {
                    Calendar c = todayCalendar;
                    c.set(dayCell.getYear(), dayCell.getMonth(), dayCell.getDate());
                    toDate = new ModelDate(dayCell.getDate(), dayCell.getMonth(),
                            dayCell.getYear(), c, calendarData.weekDays[
                            todayCalendar.get(Calendar.DAY_OF_WEEK) - 1], null,
                            calendarData.monthNames[dayCell.getMonth()], dayCell.getYearArrayPos(),
                            dayCell.getDateArrayPos());
                    toTextView.setText(formatDate(dayCell.getDate(), dayCell.getMonth(),
                            dayCell.getYear()));
                    if (fromDate != null) {
                        findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
                        findViewById(R.id.id_text_word_submit).setVisibility(View.VISIBLE);
                    }
                    bottomText.setText("To");
                    bottomText.setVisibility(View.VISIBLE);
                } else {
                    bottomText.setVisibility(View.GONE);
                    bottomText.setText("");
                    findViewById(R.id.id_float_submit).setVisibility(View.GONE);
                    findViewById(R.id.id_text_word_submit).setVisibility(View.GONE);
                    toDate = null;
                    toTextView.setText("--/---/-----");
                }
            }

            /**
             * Tapping a drawn endpoint deselects it. Otherwise the tap sets the from date, extends
             * or moves the to date, or moves the from date, depending on where the day falls.
             * Padding and out-of-limit cells are ignored.
             */
            @Override
            public void onClick(View v) {
                ModelDayCell dayCell = days.get(getAdapterPosition());
                if (!dayCell.isEnabled()) {
                    // container is selected only for drawn endpoints; SELECT_SPAN days have it
                    // unselected, so tapping them goes to the selection branch.
                    if (container.isSelected()) {
                        container.setSelected(false);
                        dayCell.setSelectAs(SELECT_NONE);
                        dayText.setTextColor(colorText);
                        if (fromDate != null && toDate != null) {
                            // Matches by grid position only. Deselecting the from end leaves the
                            // old to day as a lone from date.
                            if (dayCell.getDateArrayPos() == fromDate.getDateArrayPos()) {
                                selectRange(fromDate, toDate, SELECT_NONE, 4, SELECT_NONE);
                                rightView.setSelected(false);
                                // The year marks passed are 1 after a lone from date, 0 after
                                // clearing, 3 when from and to share a year, and 2 otherwise.
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 1);
                            } else if (dayCell.getDateArrayPos() == toDate.getDateArrayPos()) {
                                // The from cell becomes code 4, and the tapped to cell and the
                                // days between are reset when they share from's month.
                                selectRangeFrom(fromDate, dayCell, 4, SELECT_NONE, SELECT_NONE);
                                updateToDate(null);
                                leftView.setSelected(false);
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 1);
                            }
                        } else {
                            if (fromDate != null) {
                                updateFromDate(null);
                                rightView.setSelected(false);
                                dayCell.setSelectAs(SELECT_NONE);
                            } else {
                                updateToDate(null);
                                leftView.setSelected(false);
                                dayCell.setSelectAs(SELECT_NONE);
                            }
                            yearAdapter.updateSelection(dayCell.getYearArrayPos(), 0);
                        }
                    } else {
                        // Sets a new lone from date when none exists, or when the tap is earlier
                        // than from and no to date exists yet. Any old from cell is reset.
                        if (fromDate == null || (isAfterDate(fromDate, dayCell) && toDate == null)) {
                            dayCell.setSelectAs(4);
                            if (fromDate != null)
                                clearSelection(fromDate, dayCell);
                            updateFromDate(dayCell);
                            yearAdapter.updateSelection(dayCell.getYearArrayPos(), 1);
                        } else if (toDate == null || toDate.getDate() == -1
                                || isBeforeDate(toDate, dayCell)) {
                            // Reached with a from date present when there is no to date, or the
                            // tap is after the current to date.
                            if (toDate != null) {
                                clearSelection(toDate, dayCell);
                                // The old pair shared a month but the new to day does not, so the
                                // from cell becomes a lone end and the days between are cleared.
                                if (toDate.getYearArrayPos() == fromDate.getYearArrayPos()
                                        && fromDate.getMonth() == toDate.getMonth()
                                        && dayCell.getMonth() != toDate.getMonth()) {
                                    ModelMonth weekRow = yearItems.get(toDate.getYearArrayPos()).getArrayListParent().get(toDate.getMonth());
                                    weekRow.getDayList().get(fromDate.getDateArrayPos()).setSelectAs(4);
                                    for (int i = fromDate.getDateArrayPos() + 1; i < toDate.getDateArrayPos(); i++) {
                                        weekRow.getDayList().get(i).setSelectAs(SELECT_NONE);
                                    }
                                    monthAdapter.notifyItemChanged(fromDate.getMonth());
                                }
                            }
                            dayCell.setSelectAs(5);
                            updateToDate(dayCell);
                            // Turns the codes into a joined range when the to day shares from's
                            // month. Otherwise the 5 set above stays.
                            selectRangeFrom(fromDate, dayCell, SELECT_FROM, 2, SELECT_SPAN);
                            if (fromDate.getYearArrayPos() == dayCell.getYearArrayPos())
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 3);
                            else
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 2);
                        } else {
                            // Here both dates exist and the tap is not after toDate. A tap before
                            // from moves the from date; any other tap moves the to date.
                            if (isAfterDate(fromDate, dayCell)) {
                                int aPos2 = dayCell.getDateArrayPos(), aPosF = fromDate.getDateArrayPos();
                                // All three in one month: for example, from 10, to 15, tap 7. Cell
                                // 7 becomes SELECT_FROM, 8 to 10 become SELECT_SPAN, and positions
                                // 7 through 10 are redrawn.
                                if (toDate.getYearArrayPos() == fromDate.getYearArrayPos() && fromDate.getMonth() == toDate.getMonth()
                                        && dayCell.getMonth() == fromDate.getMonth()) {
                                    dayCell.setSelectAs(SELECT_FROM);
                                    for (int i = aPos2 + 1; i <= aPosF; i++) {
                                        days.get(i).setSelectAs(SELECT_SPAN);
                                    }
                                    DayAdapter.this.notifyItemRangeChanged(aPos2, aPosF - aPos2 + 1);
                                    updateFromDate(dayCell);
                                } else {
                                    // The old pair shared a month that the tap is outside, so that
                                    // month keeps only a lone to end.
                                    if (toDate.getYearArrayPos() == fromDate.getYearArrayPos() && fromDate.getMonth() == toDate.getMonth()) {
                                        ArrayList<ModelDayCell> dayCells = yearItems.get(toDate.getYearArrayPos()).getArrayListParent().get(toDate.getMonth()).getDayList();
                                        dayCells.get(toDate.getDateArrayPos()).setSelectAs(5);
                                        for (int i = fromDate.getDateArrayPos(); i < toDate.getDateArrayPos(); i++) {
                                            dayCells.get(i).setSelectAs(SELECT_NONE);
                                        }
                                        monthAdapter.notifyItemChanged(toDate.getMonth());
                                    }
                                    if (fromDate.getYearArrayPos() == dayCell.getYearArrayPos() && dayCell.getMonth() == fromDate.getMonth()) {
                                        dayCell.setSelectAs(4);
                                        days.get(aPosF).setSelectAs(SELECT_NONE);
                                        DayAdapter.this.notifyItemChanged(aPosF);
                                        updateFromDate(dayCell);
                                    } else {
                                        ModelDayCell dayCell1 = yearItems.get(fromDate.getYearArrayPos()).
                                                getArrayListParent().get(fromDate.getMonth()).getDayList().get(fromDate.getDateArrayPos());
                                        dayCell1.setSelectAs(SELECT_NONE);
                                        if (dayCell.getYearArrayPos() == fromDate.getYearArrayPos()) {
                                            monthAdapter.notifyItemChanged(dayCell1.getMonth());
                                        }
                                        dayCell.setSelectAs(4);
                                        updateFromDate(dayCell);
                                        // fromDate is now the tapped cell, so this redraws the
                                        // joined range when it shares the to date's month.
                                        if (toDate.getYearArrayPos() == dayCell.getYearArrayPos() && dayCell.getMonth() == toDate.getMonth()) {
                                            dayCell1 = yearItems.get(toDate.getYearArrayPos()).getArrayListParent().get(toDate.getMonth()).getDayList().get(toDate.getDateArrayPos());
                                            selectRangeFrom(fromDate, dayCell1, SELECT_FROM, 2, SELECT_SPAN);
                                        }
                                    }
                                }
                            } else {
                                int aPos2 = dayCell.getDateArrayPos(), aPosF = toDate.getDateArrayPos();
                                // All three in one month: for example, from 3, to 15, tap 9. Cell
                                // 9 becomes code 2, 10 to 15 are reset, positions 9 through 15 are
                                // redrawn, and days 4 to 8 keep SELECT_SPAN.
                                if (toDate.getYearArrayPos() == fromDate.getYearArrayPos() && fromDate.getMonth() == toDate.getMonth()
                                        && dayCell.getMonth() == fromDate.getMonth()) {
                                    dayCell.setSelectAs(2);
                                    for (int i = aPos2 + 1; i <= aPosF; i++) {
                                        days.get(i).setSelectAs(SELECT_NONE);
                                    }
                                    DayAdapter.this.notifyItemRangeChanged(aPos2, aPosF - aPos2 + 1);
                                } else {
                                    // The old pair shared a month and the tap lies elsewhere, so
                                    // from becomes a lone end and the old range in that month is
                                    // cleared.
                                    if (toDate.getYearArrayPos() == fromDate.getYearArrayPos() && fromDate.getMonth() == toDate.getMonth()) {
                                        ArrayList<ModelDayCell> dayCells = yearItems.get(fromDate.getYearArrayPos()).getArrayListParent().get(fromDate.getMonth()).getDayList();
                                        dayCells.get(fromDate.getDateArrayPos()).setSelectAs(4);
                                        for (int i = fromDate.getDateArrayPos() + 1; i <= aPosF; i++) {
                                            dayCells.get(i).setSelectAs(SELECT_NONE);
                                        }
                                        monthAdapter.notifyItemChanged(fromDate.getMonth());
                                    }
                                    if (toDate.getYearArrayPos() == dayCell.getYearArrayPos() && dayCell.getMonth() == toDate.getMonth()) {
                                        dayCell.setSelectAs(5);
                                        days.get(aPosF).setSelectAs(SELECT_NONE);
                                        DayAdapter.this.notifyItemChanged(aPosF);
                                    } else {
                                        // A tap in from's month draws a joined range; otherwise it
                                        // becomes a lone to end.
                                        if (fromDate.getYearArrayPos() == dayCell.getYearArrayPos() && dayCell.getMonth() == fromDate.getMonth())
                                            selectRangeFrom(fromDate, dayCell, SELECT_FROM, 2, SELECT_SPAN);
                                        else
                                            dayCell.setSelectAs(5);
                                        ModelDayCell dayCell1 = yearItems.get(toDate.getYearArrayPos()).
                                                getArrayListParent().get(toDate.getMonth()).getDayList().get(toDate.getDateArrayPos());
                                        dayCell1.setSelectAs(SELECT_NONE);
                                        if (dayCell.getYearArrayPos() == toDate.getYearArrayPos()) {
                                            monthAdapter.notifyItemChanged(dayCell1.getMonth());
                                        }
                                    }
                                }
                                updateToDate(dayCell);
                            }
                            if (fromDate.getYearArrayPos() == dayCell.getYearArrayPos()) {
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 3);
                            } else
                                yearAdapter.updateSelection(dayCell.getYearArrayPos(), 2);
                        }
                        // Redraws the tapped holder at once, without waiting for a rebind.
                        dayText.setTextColor(colorWhite);
                        container.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Runs only from onCreate for a preset; it sets todayCalendar to the preset date to get the
     * weekday.
     */
    void setFromDate(ModelDayCell dayCell) {
        Calendar calendar = todayCalendar;
        calendar.set(dayCell.getYear(), dayCell.getMonth(), dayCell.getDate());
        fromDate = new ModelDate(dayCell.getDate(), dayCell.getMonth(), dayCell.getYear(),
                calendar, calendarData.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1], null,
                calendarData.monthNames[dayCell.getMonth()], twoDigits(dayCell.getMonth() + 1),
                twoDigits(dayCell.getYear()));
        fromTextView.setText(formatDate(dayCell.getDate(), dayCell.getMonth(), dayCell.getYear()));
    }

    void setToDate(ModelDayCell dayCell) {
        Calendar calendar = todayCalendar;
        calendar.set(dayCell.getYear(), dayCell.getMonth(), dayCell.getDate());
        toDate = new ModelDate(dayCell.getDate(), dayCell.getMonth(), dayCell.getYear(),
                calendar, calendarData.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1], null,
                calendarData.monthNames[dayCell.getMonth()], twoDigits(dayCell.getMonth() + 1),
                twoDigits(dayCell.getYear()));
        toTextView.setText(formatDate(dayCell.getDate(), dayCell.getMonth(), dayCell.getYear()));
        findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_word_submit).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until both dates are set. The dates are returned under "do" and "dt".
     */
    public void onClickFloat(View view) {
        if (fromDate != null && toDate != null) {
            setResult(RESULT_OK, new Intent().putExtra("do", fromDate).putExtra("dt", toDate));
            finish();
        }
    }

    /**
     * Fills calendarViews for one month: leading cells from the previous month, the month's days,
     * then trailing cells from the next month until the count is a multiple of seven. It flags
     * out-of-limit days, marks today and gives preset from and to days their codes.
     */
    public void setView(ArrayList<ModelDayCell> calendarViews, int currentYear, final int month, int yearArrayPos) {
        // These scratch fields are shared across calls, so each call resets them first.
        leadingDays = 0;
        previousMonthLength = 0;
        previousMonth = 0;
        previousMonthYear = 0;
        nextMonth = 0;
        nextMonthYear = 0;
        boolean isMaxYearMonth = false;
        boolean isMinYearMonth = false;
        boolean isFromYearMonth = false;
        boolean isToYearMonth = false;
        boolean isBtwYearMonth = false;
        boolean isCurrentYearMonth = false;
        calendarViews.clear();
        daysInMonth = daysInMonth(month);
        monthCalendar = new GregorianCalendar(currentYear, month, 1);
        // December and January wrap to the neighbouring year for the padding cells.
        if (month == 11) {
            previousMonth = month - 1;
            nextMonth = 0;
            previousMonthYear = currentYear;
            nextMonthYear = currentYear + 1;
            previousMonthLength = daysInMonth(previousMonth);
        } else if (month == 0) {
            previousMonth = 11;
            previousMonthYear = currentYear - 1;
            nextMonthYear = currentYear;
            previousMonthLength = daysInMonth(previousMonth);
            nextMonth = 1;
        } else {
            previousMonth = month - 1;
            nextMonth = month + 1;
            nextMonthYear = currentYear;
            previousMonthYear = currentYear;
            previousMonthLength = daysInMonth(previousMonth);
        }
        // Weeks start on Sunday. For example, a month starting Wednesday (DAY_OF_WEEK 4) gets 3
        // leading cells, and after a 31-day month they show 29, 30 and 31.
        leadingDays = monthCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int calendarDate = 1;
        int cpos = 0;
        // monthDays is indexed by month only. In a leap year one day is added to February's count, and
        // to previousMonthLength while building March.
        if (monthCalendar.isLeapYear(monthCalendar.get(Calendar.YEAR))) {
            if (month + 1 == 2) {
                daysInMonth += 1;
            } else if (month + 1 == 3) {
                previousMonthLength += 1;
            }
        }
        // Leading cells carry the enabled flag, so DayAdapter draws them as padding with no
        // clicks.
        for (int i = 0; i < leadingDays; i++, cpos++) {
            calendarViews.add(new ModelDayCell(previousMonthLength - leadingDays + 1 + i, previousMonth, previousMonthYear, true, false, yearArrayPos, SELECT_NONE, cpos));
        }
        if (month == todayMonth && currentYear == todayYear)
            isCurrentYearMonth = true;
        // At maxYear, days after maxDay are flagged in the limit month, and later months are
        // flagged whole when a month limit is set.
        if (maxYear == currentYear) {
            if (month == maxMonth) {
                isMaxYearMonth = true;
            } else if (maxMonth != -1 && month > maxMonth) {
                limitReached = true;
            }
        }
        // At minYear, earlier months are flagged whole; with minMonth at -1 no month is below it.
        if (currentYear == minYear) {
            if (month == minMonth) {
                isMinYearMonth = true;
            } else if (month < minMonth) {
                limitReached = true;
            }
        }
        // Reaching this month is enough to start looking for the preset day; the day itself is
        // matched in the loop.
        if (fromSelectionPending && currentYear == selectedFromYear && month == selectedFromMonth)
            isFromYearMonth = true;
        if (toSelectionPending && currentYear == selectedToYear && month == selectedToMonth)
            isToYearMonth = true;
        // the trailing days reuse the selection state of the month's last day
        int selectedAs = SELECT_NONE;
        while (calendarDate <= daysInMonth) {
            boolean enabled = false;

            if (!limitReached) {
                if (isMaxYearMonth && calendarDate > maxDay) {
                    enabled = true;
                }
                if (isMinYearMonth && calendarDate < minDay) {
                    enabled = true;
                }
            } else
                enabled = true;
            selectedAs = SELECT_NONE;
            if (isBtwYearMonth) {
                selectedAs = SELECT_SPAN;
            }
            // fromDate is non-null here, since fromSelectionPending is set only together with it.
            // A to day in the same month makes this a joined from end and starts the span;
            // otherwise the day gets code 4.
            if (isFromYearMonth && selectedFromDay == calendarDate) {
                fromDate.setDateArrayPos(cpos);
                fromDate.setYearArrayPos(yearArrayPos);
                if (isToYearMonth) {
                    selectedAs = SELECT_FROM;
                    isBtwYearMonth = true;
                } else
                    selectedAs = 4;
                fromSelectionPending = false;
            }
            // Ends any span. The to day gets code 2 when the from day is in the same month,
            // otherwise 5.
            if (isToYearMonth && selectedToDay == calendarDate) {
                toDate.setDateArrayPos(cpos);
                toDate.setYearArrayPos(yearArrayPos);
                if (isFromYearMonth)
                    selectedAs = 2;
                else
                    selectedAs = 5;
                toSelectionPending = false;
                isFromYearMonth = false;
                isToYearMonth = false;
                isBtwYearMonth = false;
            }
            if (calendarDate == todayDay && isCurrentYearMonth) {
                calendarViews.add(new ModelDayCell(calendarDate, month, currentYear, enabled, true, yearArrayPos, selectedAs, cpos));
            } else {
                calendarViews.add(new ModelDayCell(calendarDate, month, currentYear, enabled, false, yearArrayPos, selectedAs, cpos));
            }
            calendarDate++;
            cpos++;
        }
        // limitReached is a field, so it is cleared before the next month is built.
        limitReached = false;
        calendarDate = 1;
        // The bound is checked again after each added cell. With 33 cells, 0<5 and 1<6 pass and
        // 2<0 fails, so two cells are added and the grid ends at 35; this pads to the next
        // multiple of seven.
        for (int i = 0; i < calendarViews.size() % 7; i++, calendarDate++, cpos++) {
            calendarViews.add(new ModelDayCell(calendarDate, nextMonth, nextMonthYear, true, false, yearArrayPos, selectedAs, cpos));
        }
    }

    /**
     * Scratch values written and read only inside setView, reset at the start of each call.
     */
    private int leadingDays;
    private int previousMonth;
    private int nextMonth;
    private int previousMonthLength;
    private int daysInMonth;
    private int previousMonthYear;
    private int nextMonthYear;
    private GregorianCalendar monthCalendar;
    private boolean limitReached;
}
