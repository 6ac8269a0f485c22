/*
 * A date-picker screen with a horizontal list of years and a pager of month tabs, each page a
 * FragmentCalendar. onCreate reads the preselected day, month and year and the year range from
 * intent extras, then builds the toolbar, pager and year list. getDate and getYear are the
 * InterfaceCalendar callbacks for a picked day and a picked year; they update selectedDate, the
 * header texts and the month fragments already created. shownPages records those created pages,
 * and the offscreen limit grows so their fragments stay alive. The submit button returns
 * selectedDate under "data" with RESULT_OK.
 */
package ai.alleno.utils.library.calendar;

import ai.alleno.R;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;
import ai.alleno.utils.library.calendar.model.CalendarData;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.library.calendar.model.ModelDayCell;
import ai.alleno.utils.library.calendar.model.ModelYear;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivityCalenderSingle extends AppCompatActivity implements InterfaceCalendar.InterfaceDay, InterfaceCalendar.InterfaceYear {

    /**
     * Means no day chosen; onCreate also treats a year of this value as no year.
     */
    public static final int DEFAULT_DATE_VALUE = 0;
    /**
     * Means no month chosen; real months are 0 to 11, as used for pager pages and monthNames
     * indexes.
     */
    public static final int DEFAULT_MONTH_VALUE = -1;
    private CalendarData calendarData = new CalendarData();
    /**
     * One Calendar reused by getDate to work out the weekday of each picked day.
     */
    private Calendar calendar;

    /**
     * Indexed by month page 0 to 11; an entry is filled only when the pager adapter's getItem
     * creates that page.
     */
    private FragmentCalendar[] monthFragments;
    private ModelDate selectedDate;
    private int selectedMonth, selectedYear;
    private CustomTextView dateText, seasonText;

    private ViewPager viewPager;
    private int minYear, maxYear;
    /**
     * Page indexes whose fragments were created or selected; getItem and onPageSelected both add
     * to it, so an index can appear more than once.
     */
    private ArrayList<Integer> shownPages = new ArrayList<>();


    /**
     * Pads single digits only: 7 gives "07" and 12 gives "12"; a four-digit year comes back
     * unchanged.
     */
    private String getTwoDigits(int month) {
        if (month > 9) {
            return "" + month;
        }
        return "0" + month;
    }


    /**
     * Lists years from maxYear down to minYear and scrolls to the selected one; with range Y-4 to
     * Y and selectedYear Y-2, the list is Y, Y-1, Y-2, Y-3, Y-4 and position 2 is marked. If
     * selectedYear is outside the range, nothing is marked and the list scrolls to 0.
     */
    private void setupYearList() {
        RecyclerView recyclerViewYear = findViewById(R.id.id_recycler_view_year);
        ArrayList<ModelYear> years = new ArrayList<>();
        int difference = maxYear - minYear + 1;
        int selected = 0;
        for (int i = 0; i < difference; i++) {
            if (selectedYear == maxYear - i) {
                years.add(new ModelYear(maxYear - i, true));
                selected = i;
            } else {
                years.add(new ModelYear(maxYear - i, false));
            }
        }
        // Reverse layout places position 0, the newest year, at the far end of the horizontal
        // list.
        recyclerViewYear.setLayoutManager(new LinearLayoutManager(ActivityCalenderSingle.this, RecyclerView.HORIZONTAL, true));
        recyclerViewYear.setAdapter(new RecyclerAdapterYears(getResources(), ActivityCalenderSingle.this, years, true));
        recyclerViewYear.scrollToPosition(selected);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.id_view_pager);
        TabLayout tabLayout = findViewById(R.id.id_tab_layout);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new CalendarPagerAdapter(getSupportFragmentManager()));
        // selectedMonth may be -1 here; ViewPager clamps a negative item to page 0.
        viewPager.setCurrentItem(selectedMonth);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Records each visited page. Once more than two are recorded, the offscreen limit
            // grows to match, so visited month fragments stay alive for refreshView and showMonth.
            @Override
            public void onPageSelected(int position) {
                boolean shown = false;
                for (int pages : shownPages) {
                    if (position == pages) {
                        shown = true;
                        break;
                    }
                }
                if (!shown) {
                    shownPages.add(position);
                    if (shownPages.size() > 2) {
                        // The default limit keeps one page on each side; after the third recorded
                        // page the limit becomes 3, and so on.
                        viewPager.setOffscreenPageLimit(shownPages.size());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows "d Mon, year" when a day is set and "Mon, year" when only a month is set. With no
     * month, both texts are left unchanged. Each monthNames entry must have at least three characters for
     * substring(0, 3).
     */
    private void updateDateText() {
        if (selectedDate.getDate() != DEFAULT_DATE_VALUE && selectedDate.getMonth() != DEFAULT_MONTH_VALUE) {
            dateText.setText(String.format("%s %s, %s", selectedDate.getDate(), calendarData.monthNames[selectedDate.getMonth()].substring(0, 3), selectedDate.getYear()));
            seasonText.setText(calendarData.seasonName[calendarData.monthSeasons[selectedDate.getMonth()]]);
        } else if (selectedDate.getMonth() != DEFAULT_MONTH_VALUE) {
            dateText.setText(String.format("%s, %s", calendarData.monthNames[selectedDate.getMonth()].substring(0, 3), selectedDate.getYear()));
            seasonText.setText(calendarData.seasonName[calendarData.monthSeasons[selectedDate.getMonth()]]);
        }
    }

    @Override
    public void getDate(ModelDayCell dayCell) {
        if (dayCell != null) {
            // Redraws the previous month's fragment before the selection moves, so that month's
            // monthFragments entry must already exist.
            if (selectedDate.getMonth() != DEFAULT_MONTH_VALUE) {
                monthFragments[selectedDate.getMonth()].refreshView();
            }
            Calendar calendar = this.calendar;
            calendar.set(dayCell.getYear(), dayCell.getMonth(), dayCell.getDate());

            // DAY_OF_WEEK runs from 1 (Sunday), so subtracting 1 indexes weekDays from zero.
            selectedDate = new ModelDate(dayCell.getDate(), dayCell.getMonth(), dayCell.getYear(), calendar,
                    calendarData.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1],
                    calendarData.seasonName[calendarData.monthSeasons[dayCell.getMonth()]],
                    calendarData.monthNames[dayCell.getMonth()], getTwoDigits(dayCell.getMonth() + 1), getTwoDigits(dayCell.getYear()));
            updateDateText();
            findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_word_submit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_float_submit).setVisibility(View.GONE);
            findViewById(R.id.id_text_word_submit).setVisibility(View.GONE);
            // Keeps the current page's month with no day, so updateDateText shows "Mon, year".
            selectedDate = new ModelDate(DEFAULT_DATE_VALUE, viewPager.getCurrentItem(), selectedYear);
            updateDateText();
        }

    }

    @Override
    public void getYear(ModelYear date) {
        // Changes only the year of the selection; day and month stay, and each recorded page
        // redraws for the new year with its own month index.
        selectedYear = date.getYear();
        selectedDate.setYear(selectedYear);
        updateDateText();
        for (int i = 0; i < shownPages.size(); i++) {
            monthFragments[shownPages.get(i)].showMonth(selectedYear, shownPages.get(i), selectedDate.getDate(), selectedDate.getMonth(), selectedDate.getYear());
        }

    }

    /**
     * selectedDate is set from onCreate onward, so the check passes whenever the button is tapped;
     * the putExtra overload requires ModelDate to be Parcelable or Serializable.
     */
    public void onClickFloat(View view) {
        if (selectedDate != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", selectedDate));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity_calender);
        calendar = Calendar.getInstance(Locale.getDefault());
        int presentYear = calendar.get(Calendar.YEAR);
        Intent intent = getIntent();
        // Extras "y", "m" and "d" give year, 0-based month and day; missing ones fall back to the
        // present year, -1 and 0.
        selectedYear = intent.getIntExtra("y", presentYear);
        selectedMonth = intent.getIntExtra("m", DEFAULT_MONTH_VALUE);
        int selectedDate = intent.getIntExtra("d", DEFAULT_DATE_VALUE);
        dateText = findViewById(R.id.id_text_date_selected);
        seasonText = findViewById(R.id.id_text_season);
        this.selectedDate = new ModelDate();
        boolean isSelectionMade = true;
        // A preselection counts only when day, month and year are all given. Otherwise the submit
        // button stays hidden until a day is picked.
        if (selectedDate == DEFAULT_DATE_VALUE || selectedMonth == DEFAULT_MONTH_VALUE || selectedYear == DEFAULT_DATE_VALUE) {
            isSelectionMade = false;
        } else {
            this.selectedDate.setDate(selectedDate);
            this.selectedDate.setMonth(selectedMonth);
            this.selectedDate.setYear(selectedYear);
            updateDateText();
            findViewById(R.id.id_float_submit).setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_word_submit).setVisibility(View.VISIBLE);
        }

        // With "maDaTo" the range ends at the present year Y and starts at "minY" or Y-100; with
        // "miDaTo" it starts at Y and ends at "maxY" or Y+10.
        boolean minInfinite = intent.getBooleanExtra("miDaTo", false);
        boolean maxInfinite = intent.getBooleanExtra("maDaTo", false);

        if (maxInfinite) {
            maxYear = presentYear;
            minYear = getIntent().getIntExtra("minY", presentYear - 100);
        } else if (minInfinite) {
            minYear = presentYear;
            maxYear = getIntent().getIntExtra("maxY", presentYear + 10);
        } else {
            maxYear = getIntent().getIntExtra("maxY", presentYear + 10);
            minYear = getIntent().getIntExtra("minY", presentYear - 100);
            // Only in the bounded case without a preselection does the year start at maxYear; the
            // other two branches keep the "y" extra or the present year.
            if (!isSelectionMade) {
                selectedYear = maxYear;
            }
        }

        // "t" sets the toolbar title; without it the fixed title is used.
        if (intent.getStringExtra("t") != null) {
            setupToolbar(intent.getStringExtra("t"));
        } else {
            setupToolbar("Calender");
        }
        setupViewPager();
        setupYearList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CalendarPagerAdapter extends FragmentPagerAdapter {

        CalendarPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // The array holds twelve entries, one per month page, so getCount's monthNames.length must
            // not exceed 12.
            monthFragments = new FragmentCalendar[12];
        }

        @Override
        public int getCount() {
            // One page per month name; the twelve-entry monthFragments array limits this count.
            return calendarData.monthNames.length;
        }

        @Override
        public Fragment getItem(int i) {
            // getItem runs only when the fragment manager holds no fragment for that position, so
            // this records each page as its fragment is made.
            shownPages.add(i);
            monthFragments[i] = FragmentCalendar.getInstance(selectedYear, i, selectedDate.getDate(), selectedDate.getMonth(), selectedDate.getYear());
            return monthFragments[i];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show full month names, unlike the three-letter form in the header.
            return calendarData.monthNames[position];
        }
    }
}
