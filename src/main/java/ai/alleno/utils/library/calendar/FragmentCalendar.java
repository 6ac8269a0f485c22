/*
 * One month page of a date picker. The page's year, month and picked day live in its arguments
 * bundle; onViewCreated reads them and calls showMonth. showMonth rebuilds the shared days list as
 * whole Sunday-first weeks: the last days of the previous month, the month's own days, then the
 * first days of the next month, with a flag on each cell for padding or out-of-range days. The
 * range bounds are read once in onCreate from the host activity's intent. RecyclerAdapterDays
 * draws the list, and its click handler marks or clears a day and reports it to the host.
 */
package ai.alleno.utils.library.calendar;

import ai.alleno.R;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;
import ai.alleno.utils.library.calendar.model.ModelDayCell;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Must be made through getInstance so that it has arguments; onViewCreated and showMonth both read
 * getArguments() and fail on null.
 */
public class FragmentCalendar extends Fragment {
    private View rootView;
    private RecyclerAdapterDays dayAdapter;
    private InterfaceCalendar.InterfaceDay listener;
    /**
     * The range bounds. Month bounds are zero-based like Calendar.MONTH, and -1 leaves the month
     * unbounded.
     */
    private int maxDay, minDay, maxMonth, minMonth, maxYear, minYear;
    /**
     * Today's date, taken in onCreate, with a zero-based month.
     */
    private int currentDay, currentMonth, currentYear;
    private GregorianCalendar calendar;
    private int daysInMonth;
    private final int[] daysPerMonth = {31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31};
    /**
     * The adapter's backing list. showMonth rebuilds it in place, and refreshView and the click
     * handler change its cells directly.
     */
    private ArrayList<ModelDayCell> days = new ArrayList<>();

    /**
     * leadingBlanks counts the previous-month cells. year and nextYear are the years of the
     * previous and next padding months, not the year of the page.
     */
    private int leadingBlanks = 0;
    private int prevMonthDays = 0;
    private int prevMonth = 0;
    private int year = 0;
    private int nextMonth = 0;
    private int nextYear = 0;


    /**
     * Seven columns give one grid row per week, which the padding in showMonth relies on to fill whole
     * rows.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.id_recycler_view_child);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        dayAdapter = new RecyclerAdapterDays();
        recyclerView.setAdapter(dayAdapter);
    }

    /**
     * Takes a zero-based month, as Calendar.MONTH gives. February is always 28 here, and showMonth adds
     * the leap day.
     */
    private int getDaysInMonth(int month) {
        // An index outside 0..11 throws ArrayIndexOutOfBoundsException, so a one-based month
        // cannot be passed in.
        return daysPerMonth[month];
    }

    /**
     * month is zero-based. The three current values describe the day already picked and are passed
     * to showMonth as selectedDay, selectedMonth and selectedYear. A selectedDay of 0 means nothing is
     * picked.
     */
    public static FragmentCalendar getInstance(int year, int month, int currentDate, int currentMonth, int currentYear) {
        FragmentCalendar fragment = new FragmentCalendar();
        Bundle args = new Bundle();
        // Uses the same helper as showMonth, so both write the same keys.
        putMonth(args, year, month, currentDate, currentMonth, currentYear);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The keys that onViewCreated reads back to draw the page.
     */
    private static void putMonth(Bundle args, int year, int month, int selectedDay, int selectedMonth, int selectedYear) {
        // These keys must match between getInstance, showMonth and onViewCreated.
        args.putInt("y", year);
        args.putInt("m", month);
        args.putInt("cS", selectedDay);
        args.putInt("mS", selectedMonth);
        args.putInt("YS", selectedYear);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement InterfaceCalendar.InterfaceDay, or this cast throws ClassCastException.
        listener = (InterfaceCalendar.InterfaceDay) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Today's date sets the defaults below and the highlighted day in showMonth.
        Calendar c = Calendar.getInstance();
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentMonth = c.get(Calendar.MONTH);
        currentYear = c.get(Calendar.YEAR);
        // Bounds come from the host activity's intent. A month bound of -1 means the month is not
        // limited. Days default to today, and years default to ten ahead and a hundred back.
        boolean minIsToday = getActivity().getIntent().getBooleanExtra("miDaTo", false);
        boolean maxIsToday = getActivity().getIntent().getBooleanExtra("maDaTo", false);
        maxMonth = getActivity().getIntent().getIntExtra("maxM", -1);
        minMonth = getActivity().getIntent().getIntExtra("minM", -1);
        maxDay = getActivity().getIntent().getIntExtra("maxD", currentDay);
        minDay = getActivity().getIntent().getIntExtra("minD", currentDay);
        maxYear = getActivity().getIntent().getIntExtra("maxY", currentYear + 10);
        minYear = getActivity().getIntent().getIntExtra("minY", currentYear - 100);
        // The else-if means maxIsToday wins when both flags are set. Only the year and month move
        // to today; the day bound keeps its intent value.
        if (maxIsToday) {
            maxYear = currentYear;
            maxMonth = currentMonth;
        } else if (minIsToday) {
            minYear = currentYear;
            minMonth = currentMonth;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain id_recycler_view_child, which setupRecyclerView looks up.
        return inflater.inflate(R.layout.library_activity_calender_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        Bundle bundle = getArguments();
        // The adapter must exist before showMonth runs, because showMonth ends by notifying it.
        setupRecyclerView();
        // getInt gives 0 for a missing key, so a bundle without cS means no day is picked.
        showMonth(bundle.getInt("y"), bundle.getInt("m"), bundle.getInt("cS"), bundle.getInt("mS"), bundle.getInt("YS"));
    }

    public void refreshView() {
        // Only the first cell marked 3 is cleared. If none is found, position 0 is refreshed to no
        // effect.
        int pos = 0;
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getSelectAs() == 3) {
                days.get(i).setSelectAs(0);
                pos = i;
                break;
            }
        }
        // Only that one position is rebound, so the cleared cell is redrawn without rebuilding the
        // grid.
        dayAdapter.notifyItemChanged(pos);
    }

    public void showMonth(int monthYear, int month, int selectedDay, int selectedMonth, int selectedYear) {
        // The page's arguments follow it, so a page drawn again from them shows this month.
        putMonth(getArguments(), monthYear, month, selectedDay, selectedMonth, selectedYear);
        // All per-month state is reset, because one fragment can be redrawn for another month.
        days.clear();
        leadingBlanks = 0;
        prevMonthDays = 0;
        prevMonth = 0;
        year = 0;
        nextMonth = 0;
        nextYear = 0;
        // Read before the leap-year step below, which may add a day to it.
        daysInMonth = getDaysInMonth(month);
        // Used only for the weekday of the 1st and for the leap-year test.
        calendar = new GregorianCalendar(monthYear, month, 1);
        // Finds the month and year of the padding cells on either side. For January 2024 they are
        // December 2023 and February 2024. For December 2024 they are November 2024 and January
        // 2025.
        if ((month) == 11) {
            prevMonth = month - 1;
            nextMonth = 0;
            year = monthYear;
            nextYear = monthYear + 1;
            prevMonthDays = getDaysInMonth(prevMonth);
        } else if ((month) == 0) {
            prevMonth = 11;
            year = monthYear - 1;
            nextYear = monthYear;
            prevMonthDays = getDaysInMonth(11);
            nextMonth = 1;
        } else {
            // For March 2024 (month 2): prevMonth is 1 and nextMonth is 3, both in 2024.
            // prevMonthDays starts at 28, and the leap step then raises it to 29.
            prevMonth = month - 1;
            nextMonth = month + 1;
            nextYear = monthYear;
            year = monthYear;
            prevMonthDays = getDaysInMonth(prevMonth);
        }
        // DAY_OF_WEEK is 1 for Sunday, so the grid starts on Sunday. A month starting on Wednesday
        // gets 3 leading cells.
        leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int currentMonthV = month + 1;
        // The else-if binds to the inner if. In a leap year February becomes 29, and March's
        // leading cells count back from February 29.
        if (calendar.isLeapYear(calendar.get(Calendar.YEAR)))
            if (currentMonthV == 2) {
                ++daysInMonth;
            } else if (currentMonthV == 3) {
                ++prevMonthDays;
            }
        // fill the first week with the last days of the previous month
        for (int i = 0; i < leadingBlanks; i++) {
            // With prevMonthDays 31 and 3 blanks this adds 29, 30 and 31.
            days.add(new ModelDayCell(prevMonthDays - leadingBlanks + 1 + i, prevMonth, year, true, false));
        }
        // currentCheckMonth means today is on this page. minMonthChecked and maxMonthChecked mean
        // this page is a bound month, so a day bound applies. currentDateChecked means the picked
        // day is on this page. blockModEnabled means every day on the page is out of range.
        boolean currentCheckMonth = false;
        boolean minMonthChecked = false;
        boolean maxMonthChecked = false;
        boolean currentDateChecked = false;
        boolean blockModEnabled = false;
        if (month == currentMonth && monthYear == (currentYear)) {
            currentCheckMonth = true;
        }
        // A whole month is blocked only when it lies in the bound year itself and falls before
        // minMonth or after maxMonth.
        if (monthYear == minYear && minMonth != -1)
            if (month == minMonth) {
                minMonthChecked = true;
            } else if (month < minMonth) {
                blockModEnabled = true;
            }
        if (maxYear == monthYear && maxMonth != -1)
            if (month == maxMonth) {
                maxMonthChecked = true;
            } else if (month > maxMonth) {
                blockModEnabled = true;
            }
        // A selectedDay of 0 skips this check, so no cell starts marked.
        if (selectedDay != 0)
            if (monthYear == selectedYear && month == selectedMonth) {
                currentDateChecked = true;
            }
        for (int i = 1; i <= daysInMonth; i++) {
            // Days outside the bounds get the same true flag as the padding cells, so they are
            // drawn and handled like them.
            boolean isEnabled = false;
            // With maxMonthChecked and maxDay 15, days 16 and later get the flag; with
            // minMonthChecked and minDay 10, days 1 to 9 get it. A page that is both bound months
            // applies both.
            if (!blockModEnabled) {
                if (maxMonthChecked)
                    if (i > maxDay)
                        isEnabled = true;
                if (minMonthChecked)
                    if (i < minDay)
                        isEnabled = true;
            } else {
                isEnabled = true;
            }
            ModelDayCell dayCell;
            // Today gets the current-day flag whether or not it is in range.
            if (currentCheckMonth && i == currentDay) {
                dayCell = new ModelDayCell(i, month, monthYear, isEnabled, true);
            } else {
                dayCell = new ModelDayCell(i, month, monthYear, isEnabled, false);
            }
            // The flag is dropped after the first match, so at most one cell starts marked 3.
            if (currentDateChecked)
                if (i == selectedDay) {
                    dayCell.setSelectAs(3);
                    currentDateChecked = false;
                }
            days.add(dayCell);
        }
        // pad the last week with the first days of the next month
        int leadingGaps = 0;
        // The bound days.size() % 7 is worked out again on each pass and rises with every cell
        // added, until it drops to 0. From 30 cells this adds 5 to reach 35. A count already
        // divisible by 7 adds none.
        for (int j = 0; j < days.size() % 7; j++) {
            days.add(new ModelDayCell(++leadingGaps, nextMonth, nextYear, true, false));
        }
        // The whole list has changed, so every item is rebound.
        dayAdapter.notifyDataSetChanged();
    }


    /**
     * The colours are read when the adapter is built, so it may only be created while the fragment
     * is attached.
     */
    public class RecyclerAdapterDays extends RecyclerView.Adapter<RecyclerAdapterDays.DayViewHolder> {
        /**
         * Resolved once per adapter and reused in every bind and click.
         */
        int lightTextColor = getResources().getColor(R.color.colorCalenderTextColorLight);
        int whiteTextColor = getResources().getColor(R.color.colorCalenderTextWhite);
        int defaultTextColor = getResources().getColor(R.color.colorCalenderTextColor);

        @Override
        public int getItemCount() {
            return days.size();
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            ModelDayCell temp = days.get(position);
            // Adding "" turns the day number into text; setText(int) would instead read the number
            // as a resource id.
            holder.dayText.setText(temp.getDate() + "");
            // Clears any bold left on this recycled view by an earlier bind; the selected branch
            // below may set bold again.
            holder.dayText.setTypeface(holder.dayText.getTypeface(), Typeface.NORMAL);
            if (temp.isCurrentDay()) {
                holder.dayText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // Views are recycled, so both branches set the selected state explicitly.
            if (temp.getSelectAs() != 0) {
                holder.dayText.setSelected(true);
                holder.dayContainer.setSelected(true);
                holder.dayText.setTextColor(whiteTextColor);
                holder.dayText.setTypeface(holder.dayText.getTypeface(), Typeface.BOLD);
            } else {
                holder.dayText.setTextColor(defaultTextColor);
                holder.dayContainer.setSelected(false);
                holder.dayText.setSelected(false);
            }
            // This runs last, so padding and out-of-range cells keep the light look even when
            // marked.
            if (temp.isEnabled()) {
                holder.dayText.setTextColor(lightTextColor);
                holder.dayContainer.setSelected(false);
                // The container keeps its listener, so it is the flag check in onClick that makes
                // these cells ignore taps.
                holder.dayText.setClickable(false);
                holder.dayText.setFocusable(false);
            }
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout must hold id_calender_child_linear and id_calender_child_text, which
            // the holder looks up.
            return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_activity_calander_recycler_chid, parent, false));
        }

        class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CustomTextView dayText;
            private LinearLayout dayContainer;

            DayViewHolder(View itemView) {
                super(itemView);
                dayContainer = itemView.findViewById(R.id.id_calender_child_linear);
                dayText = itemView.findViewById(R.id.id_calender_child_text);
                // Both the container and the text take clicks, so a tap anywhere in the cell
                // reaches onClick.
                dayContainer.setOnClickListener(this);
                dayText.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                ModelDayCell dayCell = days.get(pos);
                // Padding and out-of-range cells ignore clicks. A click on a selected cell clears
                // it and reports null; otherwise the cell is marked 3 and reported.
                if (!dayCell.isEnabled()) {
                    // The text view's selected state, not the cell's selectAs, decides whether
                    // this tap is on an already selected cell.
                    if (dayText.isSelected()) {
                        // Reporting null tells the host that the pick was cleared.
                        listener.getDate(null);
                        dayCell.setSelectAs(0);
                        dayText.setSelected(false);
                        dayText.setTextColor(defaultTextColor);
                        dayContainer.setSelected(false);
                    } else {
                        dayContainer.setSelected(true);
                        // A cell marked earlier keeps its mark here; refreshView is what clears
                        // the first marked cell.
                        listener.getDate(dayCell);
                        dayText.setTextColor(whiteTextColor);
                        dayCell.setSelectAs(3);
                        dayText.setSelected(true);
                    }
                }
            }
        }
    }
}
