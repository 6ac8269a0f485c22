/*
 * Shows one vital's readings over a date range as a line chart plus one or two pie charts of
 * reading conditions, drawn by HTML pages built here and loaded into WebViews. A fetch
 * (startVolleyToGet) posts the selected tag with either an empty range (flag 0), letting the
 * server pick and report the range, or the current fromDate/toDate (flag 1). parseResponse turns
 * the response into graphData, and renderCharts then builds the chart script text and passes the
 * condition summaries to loadPieChart. Spinner choices, range presets, the calendar screen, swipe
 * refresh, the retry button and change notices from other screens all lead back into that fetch.
 * In shared mode the vitals offered, the endpoint and the calendar bounds come from the sharing
 * record on the host activity's intent. onCreate must run before onViewCreated so the shared flag
 * and both date holders exist.
 */
package ai.alleno.ui.main.vitals.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ModelVitalCreate;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.models.ui.vitals.ModelVitalGraphChild;
import ai.alleno.models.ui.vitals.ModelVitalGraphParent;
import ai.alleno.ui.main.vitals.ActivityVitalExplore;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.Attribute;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.calendar.ActivityCalenderDual;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Implements OnClickListener for the four range presets (7, 15 and 30 days, and custom); the other
 * click targets get their own anonymous listeners in setupViews.
 */
public class FragDailyVitals extends Fragment implements View.OnClickListener {

    //<editor-fold desc="objects">
    private boolean spinnerPrimed;
    //</editor-fold>

    //<editor-fold desc="utility">
    UtilityClass utility;
    private View rootView;
    /**
     * inboxMode picks what the action button does: 0 retries the fetch (set when offline), 1 opens
     * the date chooser (set when the range has no data). selectedTag is the vital tag sent with
     * every fetch; the spinner, the shared attribute list and a tag in the response can each
     * replace it.
     */
    private int inboxMode, selectedTag = 0;
    //</editor-fold>

    //<editor-fold desc="View">
    private Spinner vitalSpinner;
    /**
     * messageText and actionButton belong to the empty/offline panel; renderCharts and retryFetch
     * rewrite their text to match inboxMode.
     */
    private CustomTextView messageText;
    private Button actionButton;
    /**
     * Labels that show the current range as "From : " and "To : " followed by HelperTime's display
     * format.
     */
    private CustomTextView fromDateText, toDateText;
    //</editor-fold>

    //<editor-fold desc="variables">
    private boolean isShared;
    /**
     * Display name of the selected vital as the spinner adapter holds it; it is used as the
     * analytics label, as the explore-screen extra and, for single-value vitals, as the line
     * dataset label.
     */
    private String selectedVitalName;
    /**
     * Last chart request issued; it is handed to VolleyCancel.closeDefaultObject before a new one
     * replaces it, and again in onDestroy.
     */
    private VolleyJsonObjectRequest graphRequest;
    /**
     * Passed to the error snackbar helper on each failure and closed in onDestroy.
     */
    VolleyJsonObjectRequest pendingRequest;
    /**
     * Calendar bounds taken from the shared period in onViewCreated, with 1-based months. Year 0
     * in either bound means no bounds, and openDateChooser then falls back to a ten-year window.
     */
    private int minDay, minMonth, minYear, maxDay, maxMonth, maxYear;
    //</editor-fold>

    //<editor-fold desc="custom lists">
    private ArrayList<ModelVitalGraphParent> graphData;
    //</editor-fold>


    //<editor-fold desc="Adapter">
    private ArrayAdapter<String> spinnerAdapter;
    //</editor-fold>

    private ModelDate fromDate, toDate;

    /**
     * chartWebView holds the line chart. chartWebViewTwo is looked up only when the first pie
     * chart loads, so it stays null until a non-empty result has been rendered.
     */
    private WebView chartWebView, chartWebViewTwo;

    /**
     * Sharing record read from the host activity's intent; it is used only when isShared is true,
     * for the attribute list, owner name, share id and shared period.
     */
    private ModelSharedParent sharedParent;

    /**
     * graphData is created here and never replaced; parseResponse clears and refills this same
     * list for each response.
     */
    public FragDailyVitals() {
        this.graphData = new ArrayList<>();
    }

    /**
     * Fills the vital spinner and wires each selection to a fetch. In shared mode the attribute
     * string is a comma list of tag numbers, and each is mapped to a display name, so only the
     * shared vitals are offered. Otherwise the full parentSpinnerSplit list is used.
     */
    private void setupSpinner() {
        vitalSpinner = rootView.findViewById(R.id.id_spinner_one);
        if (isShared) {
            if (sharedParent.getAttributes() != null) {

                // Each "6" gains a following "8", so "1,6" becomes "1,6,8". The expanded string is
                // written back to sharedParent, so onViewCreated reads the expanded list as well.
                sharedParent.setAttributes(sharedParent.getAttributes().replace("6", "6,8"));

                String[] temp = sharedParent.getAttributes().split(",");
                String[] names = new String[temp.length];

                for (int i = 0; i < temp.length; i++) {
                    // Integer.parseInt throws on any entry that is not a plain integer, such as
                    // one with spaces around it.
                    names[i] = Attribute.getInstance().getVitalsNameByTag(Integer.parseInt(temp[i]), true);
                }
                spinnerAdapter = utility.setAdapterForSpinnerSmall(vitalSpinner, names);
            } else {
                spinnerAdapter = utility.setAdapterForSpinnerSmall(vitalSpinner, Attribute.getInstance().parentSpinnerSplit);
            }
        } else {
            spinnerAdapter = utility.setAdapterForSpinnerSmall(vitalSpinner, Attribute.getInstance().parentSpinnerSplit);
        }
        vitalSpinner.setAdapter(spinnerAdapter);
        vitalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectedVitalName = spinnerAdapter.getItem(position);
                // The tag is recovered from the display name, so the fetch uses whatever tag
                // Attribute maps that name to.
                selectedTag = Attribute.getInstance().getAttributeTag(selectedVitalName);
                final AnalyticsFirebase instance = AnalyticsFirebase.getInstance(getContext());
                instance.callVitalSortGraph(0, selectedVitalName);
                // This runs before the skip check, so the first, skipped selection also shows the
                // progress bar. The fetch started in onViewCreated closes it once its page loads.
                rootView.findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
                utility.startProgressBar();
                // The first selection comes from setting the adapter and is skipped
                if (spinnerPrimed) {
                    // Later selections fetch with flag 1 so the shown range is kept. This includes
                    // a selection caused when parseResponse calls setSelection with a different
                    // position.
                    startVolleyToGet(1);
                } else {
                    spinnerPrimed = true;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

    }

    /**
     * Looks up the views and attaches their listeners. It calls utility, so onViewCreated creates
     * utility first. It must run before setupSpinner and before any fetch, because those use
     * messageText, the date labels and chartWebView.
     */
    private void setupViews() {
        messageText = rootView.findViewById(R.id.id_text_message);
        actionButton = rootView.findViewById(R.id.id_button_inbox);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Mode 0 follows a lost connection, so the button retries. Mode 1 follows an empty
                // result, so the button opens the calendar for another range.
                if (inboxMode == 0) {
                    retryFetch();
                } else {
                    openDateChooser();
                }

            }
        });

        fromDateText = rootView.findViewById(R.id.id_text_date_from);
        toDateText = rootView.findViewById(R.id.id_text_date_to);

        rootView.findViewById(R.id.id_button_explore_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AnalyticsFirebase instance = AnalyticsFirebase.getInstance(getContext());
                instance.callVitalSortGraph(4, selectedVitalName);
                // Keys "14", "17" and "13" carry the tag, the vital name and the last parsed
                // readings to the explore screen; the list holds whatever the most recent response
                // filled in.
                startActivity(new Intent(getActivity(), ActivityVitalExplore.class)
                        .putExtra("14", selectedTag)
                        .putExtra("17", selectedVitalName)
                        .putParcelableArrayListExtra("13", graphData));
            }
        });
        rootView.findViewById(R.id.id_text_one).setOnClickListener(this);
        rootView.findViewById(R.id.id_text_two).setOnClickListener(this);
        rootView.findViewById(R.id.id_text_three).setOnClickListener(this);
        rootView.findViewById(R.id.id_text_custom).setOnClickListener(this);
        rootView.findViewById(R.id.id_text_custom).setSelected(true);

        chartWebView = rootView.findViewById(R.id.id_web_view_one);
        final WebSettings settings = chartWebView.getSettings();
        chartWebView.setWebViewClient(new ChartWebViewClient());
        // JavaScript must be on, or the generated page's inline script could not build the chart.
        settings.setJavaScriptEnabled(true);
        chartWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress above 98 is taken to mean the page has loaded. Only then is the chart
                // container shown and the progress and connection-error views closed.
                if (progress > 98) {
                    rootView.findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
                    utility.closeWithConnection();
                    utility.closeProgressBar();
                }
            }
        });

        // When utility reports the newer build level, nested scrolling is turned off so the
        // WebView does not take part in the enclosing layout's nested scroll handling.
        if (utility.getBuildVersionUpM()) {
            chartWebView.setNestedScrollingEnabled(false);
        }

        final FrameLayout layout = rootView.findViewById(R.id.id_scroll_view);
        // The container takes focus ahead of its descendants, so it can hold focus itself instead
        // of the WebViews inside it.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        layout.setFocusableInTouchMode(true);

        utility.setSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Year 0 is treated as no range set yet, so the refresh lets the server choose one
                // (flag 0); otherwise it refetches the shown range (flag 1).
                if (fromDate.getYear() == 0) {
                    startVolleyToGet(0);
                } else {
                    startVolleyToGet(1);
                }
            }
        });
    }

    /**
     * Draws graphData. An empty list shows the no-data panel and switches the action button to
     * date picking. Otherwise it builds the line chart page and one pie page, or two pie pages for
     * tag 2. Tag 9 plots three series, tag 2 plots two and any other tag plots one.
     */
    private void renderCharts() {
        rootView.findViewById(R.id.id_linear_date_chooser).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_linear_graphics).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.id_linear_spinner).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);

        if (graphData.isEmpty()) {
            utility.closeProgressBar();
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
            if (isShared) {
                // In shared mode the message starts with the name of the shared record's owner.
                messageText.setText(sharedParent.getName() + " " + getString(R.string.string_inbox_vital_graph_start_other));
            } else {
                messageText.setText(getString(R.string.string_inbox_vital_graph_start));
            }

            inboxMode = 1;
            rootView.findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
            actionButton.setText(R.string.string_button_name_change_date);

        } else {

            // st1, st2 and st3 become JavaScript array literals for the first, second and third
            // value slots. st4 collects the quoted x-axis labels without brackets, which the page
            // template adds.
            StringBuilder st1 = new StringBuilder();
            StringBuilder st2 = new StringBuilder();
            StringBuilder st3 = new StringBuilder();
            StringBuilder st4 = new StringBuilder();

            // for pie chart
            StringBuilder conditionCategory1 = new StringBuilder();
            // Pie inputs: for each distinct first-slot condition, in first-seen order,
            // conditionCategory1, conditionColors and countOne hold its label, colour and count.
            // The "2" builders and countTwo do the same for the second slot, which only tag 2
            // uses. Example: conditions Normal, High, Normal give labels "Normal","High" and
            // counts 2,1.
            StringBuilder conditionColors = new StringBuilder();
            StringBuilder conditionCategory2 = new StringBuilder();
            StringBuilder conditionColors2 = new StringBuilder();
            StringBuilder conditionCountOne = new StringBuilder();
            StringBuilder conditionCountTwo = new StringBuilder();

            int length = graphData.size();
            ArrayList<String> condition1 = new ArrayList<>();
            ArrayList<String> condition2 = new ArrayList<>();
            ArrayList<Integer> countOne = new ArrayList<>();
            ArrayList<Integer> countTwo = new ArrayList<>();


            st3.append("[");
            st1.append("[");
            st2.append("[");

            for (int i = 0; i < length; i++) {

                ModelVitalGraphChild graphChild = graphData.get(i).getModelVitalGraphChild();

                // Each reading's timestamp becomes a quoted label in HelperTime's display format.
                // The comma between labels is added further down on every pass but the last.
                st4.append(JSONObject.quote(HelperTime.getInstance().getDateInFormat(graphData.get(i).getTimeStamp())));

                if (condition1.isEmpty()) {
                    condition1.add(graphChild.getCondition());
                    // For tag 10 the first category label is "Output" instead of the condition
                    // text; conditions first seen later keep their own text.
                    if (selectedTag == 10) {
                        conditionCategory1.append(JSONObject.quote("Output"));
                        conditionCategory1.append(",");

                    } else {
                        conditionCategory1.append(JSONObject.quote(graphChild.getCondition()));
                        conditionCategory1.append(",");

                    }
                    countOne.add(1);

                    conditionColors.append(JSONObject.quote(Attribute.getInstance().getConditionColor(graphChild.getCondition())));
                    conditionColors.append(",");

                } else {

                    // indexOf compares with equals, so conditions that differ only in case or
                    // spacing count as separate slices.
                    int index = condition1.indexOf(graphChild.getCondition());
                    if (index != -1) {
                        countOne.set(index, countOne.get(index) + 1);
                    } else {
                        condition1.add(graphChild.getCondition());
                        conditionCategory1.append(JSONObject.quote(graphChild.getCondition()));
                        conditionCategory1.append(",");

                        countOne.add(1);

                        conditionColors.append(JSONObject.quote(Attribute.getInstance().getConditionColor(graphChild.getCondition())));
                        conditionColors.append(",");

                    }
                }

                // Tag 9 fills all three series and tag 2 fills two. A single-value vital fills
                // only st1; st2 and st3 still get brackets and separators but are never placed in
                // the page.
                if (selectedTag == 9) {
                    st1.append(toJsValue(graphChild.getValueOne()));
                    st2.append(toJsValue(graphChild.getValueTwo()));
                    st3.append(toJsValue(graphChild.getValueThree()));
                } else if (selectedTag == 2) {

                    // Tag 2 also counts second-slot conditions for its second pie chart, in the
                    // same first-seen way as condition1.
                    if (condition2.isEmpty()) {
                        condition2.add(graphChild.getConditionTwo());
                        conditionCategory2.append(JSONObject.quote(graphChild.getConditionTwo()));
                        conditionCategory2.append(",");

                        countTwo.add(1);

                        conditionColors2.append(JSONObject.quote(Attribute.getInstance().getConditionColor(graphChild.getConditionTwo())));
                        conditionColors2.append(",");

                    } else {
                        int index = condition2.indexOf(graphChild.getConditionTwo());
                        if (index != -1) {
                            countTwo.set(index, countTwo.get(index) + 1);
                        } else {
                            conditionColors2.append(JSONObject.quote(Attribute.getInstance().getConditionColor(graphChild.getConditionTwo())));
                            conditionColors2.append(",");

                            condition2.add(graphChild.getConditionTwo());
                            conditionCategory2.append(JSONObject.quote(graphChild.getConditionTwo()));
                            conditionCategory2.append(",");

                            countTwo.add(1);


                        }
                    }

                    st1.append(toJsValue(graphChild.getValueOne()));
                    st2.append(toJsValue(graphChild.getValueTwo()));
                } else {
                    st1.append(toJsValue(graphChild.getValueOne()));
                }

                // The last pass closes each array, and earlier passes add separators. With two
                // readings 72 and 80, st1 ends up as "[72,80]" plus a newline.
                if (i == length - 1) {
                    st1.append("]\n");
                    st2.append("]\n");
                    st3.append("]\n");
                } else {
                    st4.append(",");
                    st1.append(",");
                    st3.append(",");
                    st2.append(",");
                }

            }

            // Counts get a trailing comma to match the category and colour lists; all three lose
            // their last character when they are placed into the page.
            for (int i = 0; i < countOne.size(); i++) {
                conditionCountOne.append(countOne.get(i)).append(",");
            }
            for (int i = 0; i < countTwo.size(); i++) {
                conditionCountTwo.append(countTwo.get(i)).append(",");
            }

            // This local graphData holds the dataset text and shadows the list field of the same
            // name for the rest of the method. pieData2 stays null unless the tag is 2.
            String pieData = "", pieData2 = null, graphData = "";
            if (selectedTag == 9) {
                // substring(0, length - 1) drops the trailing comma. It needs at least one entry,
                // which holds because a non-empty graphData always adds a first condition.
                pieData += "{\n" +
                        "backgroundColor: [" +
                        (conditionColors.toString().substring(0, conditionColors.toString().length() - 1))
                        + "],\n " +
                        "data:[" + (conditionCountOne.toString().substring(0, conditionCountOne.toString().length() - 1)) + "]" +
                        "},\n";

                // Labels and colours are fixed per tag: tag 9 plots Input, Output and Balance from
                // the first, second and third value slots.
                graphData += "            {\n" +
                        "              label: 'Input',\n" +
                        "              fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                        "              borderColor: \"rgb(0, 166, 81)\",\n" +
                        "              data: " + st1.toString() + "\n" +
                        "            },\n";

                graphData += "            {\n" +
                        "              label: 'Output',\n" +
                        "              fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(105, 20, 140,0.3)\",\n" +
                        "              borderColor: \"rgb(105, 20, 140)\",\n" +
                        "              data: " + st2.toString() + "\n" +
                        "            },\n";

                graphData += "            {\n" +
                        "              label: 'Balance',\n" +
                        "              fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(22,136,201,0.3)\",\n" +
                        "              borderColor: \"rgb(22, 136, 201)\",\n" +
                        "              data: " + st3.toString() + "\n" +
                        "            }\n";

            } else if (selectedTag == 2) {

                // For tag 2 each pie gets a single dataset object, and a second one is built from
                // the second-slot conditions.
                pieData += "{ " +
                        "backgroundColor: [" +
                        (conditionColors.toString().substring(0, conditionColors.toString().length() - 1))
                        + "],\n " +
                        "data:[" + (conditionCountOne.toString().substring(0, conditionCountOne.toString().length() - 1)) + "]" +
                        "}";

                pieData2 = "{ " +
                        "backgroundColor: [" +
                        (conditionColors2.toString().substring(0, conditionColors2.toString().length() - 1))
                        + "],\n" +
                        "data:[" + (conditionCountTwo.toString().substring(0, conditionCountTwo.toString().length() - 1)) + "]" +
                        "}";


                // Upper Value is drawn from the first slot and Lower Value from the second.
                graphData += "            {" +
                        "              label: 'Upper Value',\n" +
                        "              fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                        "              borderColor: \"rgba(0, 166, 81, 1)\",\n" +
                        "              data: " + st1.toString() + "\n" +
                        "            },";

                graphData += "            {\n" +
                        "              label: 'Lower Value',\n" +
                        "              fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(105, 20, 140,0.3)\",\n" +
                        "              borderColor: \"rgb(105, 20, 140)\",\n" +
                        "              data: " + st2.toString() + "\n" +
                        "            }\n";


            } else {

                // The label goes through JSONObject.quote so that a quote inside the vital name
                // cannot end the script string early.
                graphData += "            {\n" +
                        "              label: " + JSONObject.quote(selectedVitalName + " Value") + ",\n" +
                        "               fill: false,\n" +
                        "              lineTension: 0.4,\n" +
                        "              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                        "              borderColor: \"rgba(0, 166, 81,1)\",\n" +
                        "              data: " + st1.toString() + "\n" +
                        "            }\n";

                pieData += "{\n" +
                        "backgroundColor: [" +
                        (conditionColors.toString().substring(0, conditionColors.toString().length() - 1))
                        + "],\n " +
                        "data:[" + (conditionCountOne.toString().substring(0, conditionCountOne.toString().length() - 1)) + "]" +
                        "}\n";

            }
            // The page loads javascript.js relative to the base URL given to loadDataWithBaseURL
            // and calls drawChart at once. beginAtZero makes the value axis start at zero.
            String summary = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "\t<script type=\"text/javascript\" src=\"javascript.js\"></script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\t<div style=\"width: 100%;float: left;\">\n" +
                    "\t\t<canvas id=\"lineChart\"></canvas>\n" +
                    "\t</div>\n" +
                    "\t<script type=\"text/javascript\">\n" +
                    "\t\tfunction drawChart(){\n" +
                    "\t\t\tvar lineChart = null;\n" +
                    "\n" +
                    "\t    var lineCtx = document.getElementById(\"lineChart\").getContext('2d');\n" +
                    "\n" +
                    "\t    Chart.defaults.scale.ticks.beginAtZero = true;\n" +
                    "\t \n" +
                    "      lineChart = new Chart(lineCtx, {\n" +
                    "        type: 'line',\n" +
                    "        data: {\n" +
                    "          labels: [" + st4 + "],\n" +
                    "          datasets: [\n" + graphData + "          ]\n" +
                    "        }\n" +
                    "      });\n" +
                    "\t\t}\n" +
                    "\t\tdrawChart();\n" +
                    "\t</script>\n" +
                    "</body>\n" +
                    "</html>";

            chartWebView.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "UTF-8", null);
            // The second pie area and the titles are hidden first; loadPieChart shows again only
            // the parts for the charts it draws.
            rootView.findViewById(R.id.id_linear_web_view_two).setVisibility(View.GONE);

            rootView.findViewById(R.id.id_text_graph_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_view_graph_title).setVisibility(View.GONE);


            // for pie chart
            loadPieChart(conditionCategory1.toString().substring(0, conditionCategory1.toString().length() - 1), pieData, 2);

            // Only tag 2 has second-slot conditions, so only it gets the third WebView. For other
            // tags pieData2 is null and conditionCategory2 is empty.
            if (selectedTag == 2) {
                loadPieChart(conditionCategory2.toString().substring(0, conditionCategory2.toString().length() - 1), pieData2, 3);
            }
        }
    }

    /**
     * Builds a pie chart page from a category list and a dataset object that are already
     * JavaScript text. It loads the page into id_web_view_two when state is 2 and into
     * id_web_view_three otherwise. Any exception raised while doing this is caught, and that chart
     * is left unloaded.
     */
    private void loadPieChart(String categoryChart, String dataChart, int state) {

        try {
            String pieHtml = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "\t<script type=\"text/javascript\" src=\"javascript.js\"></script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\t<div style=\"width: 100%;float: left;\">\n" +
                    "\t\t<canvas id=\"pieChart\"></canvas>\n" +
                    "\t</div>\n" +
                    "\t<script type=\"text/javascript\">\n" +
                    "\t\tfunction drawChart(){\n" +
                    "\tpieChart = null;\n" +
                    "\n" +
                    "\t    var pieCtx = document.getElementById(\"pieChart\").getContext('2d');\n" +
                    "\n" +
                    "\t    Chart.defaults.scale.ticks.beginAtZero = true;\n" +
                    "\t \n" +
                    "      pieChart = new Chart(pieCtx, {" +
                    "        type: 'pie'," +
                    "        data: {" +
                    "          labels: [" + categoryChart + "          ], " +
                    "datasets: [" + dataChart + "          ]" +
                    "        }," +
                    "        options: {\n" +
                    "          legend: {\n" +
                    "            position: 'bottom',\n" +
                    "          }\n" +
                    "        }\n" +
                    "      });\n" +
                    "\t\t}\n" +
                    "\t\tdrawChart();\n" +
                    "\t</script>\n" +
                    "</body>\n" +
                    "</html>";

            if (state == 2) {

                chartWebViewTwo = rootView.findViewById(R.id.id_web_view_two);
                final WebSettings settings = chartWebViewTwo.getSettings();
                // Only tags 9 and 2 show a title over the first pie. For other tags the title
                // stays hidden, as renderCharts left it.
                if (selectedTag == 9 || selectedTag == 2) {
                    rootView.findViewById(R.id.id_text_graph_title).setVisibility(View.VISIBLE);
                    TextView title = rootView.findViewById(R.id.id_text_graph_title);
                    if (selectedTag == 9) {
                        title.setText("Output");
                    } else {
                        title.setText("Upper Value");
                    }
                }
                chartWebViewTwo.setWebViewClient(new ChartWebViewClient());
                settings.setJavaScriptEnabled(true);

                // As with the line chart, progress above 98 counts as loaded; it reveals the card
                // that holds this pie and closes the progress views.
                chartWebViewTwo.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        if (progress > 98) {
                            rootView.findViewById(R.id.id_card_two).setVisibility(View.VISIBLE);
                            utility.closeWithConnection();
                            utility.closeProgressBar();
                        }
                    }
                });

                chartWebViewTwo.loadDataWithBaseURL("file:///android_asset/", pieHtml, "text/html", "UTF-8", null);
                if (utility.getBuildVersionUpM()) {
                    chartWebViewTwo.setNestedScrollingEnabled(false);
                }

            } else {
                // The second pie page gets no progress handler, so it does not close the progress
                // bar itself; the line page and the first pie page do that.
                WebView webview = rootView.findViewById(R.id.id_web_view_three);
                rootView.findViewById(R.id.id_linear_web_view_two).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.id_view_graph_title).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.id_linear_web_view_two).setVisibility(View.VISIBLE);

                webview.setWebViewClient(new ChartWebViewClient());
                final WebSettings settings = webview.getSettings();
                settings.setJavaScriptEnabled(true);
                webview.loadDataWithBaseURL("file:///android_asset/", pieHtml, "text/html", "UTF-8", null);

                if (utility.getBuildVersionUpM()) {
                    webview.setNestedScrollingEnabled(false);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Rebuilds graphData from the response's data array. Each entry with both timeStamp and data
     * becomes one ModelVitalGraphParent, whose child holds up to three value/condition slots. A
     * JSONException stops parsing at that point and keeps the entries added so far. It also skips
     * the date and tag steps below.
     */
    private void parseResponse(JSONObject response, final int flag) {
        if (response != null) {

            try {
                // Clearing first means a response without data leaves graphData empty, so
                // renderCharts shows the no-data panel.
                graphData.clear();

                if (hasNonNullKey(response, "data")) {
                    final JSONArray dataArray = response.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        final JSONObject dataObjectOne = dataArray.getJSONObject(i);
                        if (hasNonNullKey(dataObjectOne, "timeStamp")) {
                            if (hasNonNullKey(dataObjectOne, "data")) {
                                JSONArray dataArray1 = dataObjectOne.getJSONArray("data");
                                ModelVitalGraphChild graphValueChild = new ModelVitalGraphChild();
                                for (int j = 0; j < dataArray1.length(); j++) {
                                    final JSONObject dataObjectTwo = dataArray1.getJSONObject(j);
                                    if (hasNonNullKey(dataObjectTwo, "tag")) {
                                        if (hasNonNullKey(dataObjectTwo, "value")) {
                                            int test = dataObjectTwo.getInt("tag");
                                            // Tags 10 and 3 go to the second slot and 11 to the
                                            // third. Every other tag writes the first slot, so
                                            // when one entry has several such tags only the last
                                            // is kept. condition is read with getString, so an
                                            // item that has a value but no condition throws.
                                            if (test == 10 || test == 3) {
                                                graphValueChild.setConditionTwo(dataObjectTwo.getString("condition"));
                                                graphValueChild.setValueTwo(dataObjectTwo.getString("value"));
                                            } else if (test == 11) {
                                                graphValueChild.setConditionThree(dataObjectTwo.getString("condition"));
                                                graphValueChild.setValueThree(dataObjectTwo.getString("value"));
                                            } else {
                                                graphValueChild.setCondition(dataObjectTwo.getString("condition"));
                                                graphValueChild.setValueOne(dataObjectTwo.getString("value"));
                                            }

                                        }
                                    }
                                }

                                graphData.add(new ModelVitalGraphParent(dataObjectOne.getString("timeStamp"), graphValueChild));

                            }
                        }
                    }
                }

                // Only flag 0 fetches let the server choose the range, so only they copy the
                // returned from/to into fromDate/toDate. The strings are read as yyyy-MM-dd by
                // position (characters 0-3, 5-6 and 8-9), and months stay 1-based.
                if (flag == 0) {
                    if (hasNonNullKey(response, "from")) {
                        final String fromDateOne = response.getString("from");
                        fromDate.setYear(Integer.parseInt(fromDateOne.substring(0, 4)));
                        fromDate.setMonth(Integer.parseInt(fromDateOne.substring(5, 7)));
                        fromDate.setDate(Integer.parseInt(fromDateOne.substring(8, 10)));
                        fromDateText.setText("From : " + HelperTime.getInstance().getDateInFormat(fromDateOne));
                    }

                    if (hasNonNullKey(response, "to")) {
                        final String toDateOne = response.getString("to");
                        toDate.setYear(Integer.parseInt(toDateOne.substring(0, 4)));
                        toDate.setMonth(Integer.parseInt(toDateOne.substring(5, 7)));
                        toDate.setDate(Integer.parseInt(toDateOne.substring(8, 10)));
                        toDateText.setText("To : " + HelperTime.getInstance().getDateInFormat(toDateOne));
                    }
                }

                // A tag in the response overrides the selection. setSelection fires onItemSelected
                // only when the position actually changes, and that selection then fetches again
                // with flag 1.
                if (hasNonNullKey(response, "tag")) {
                    selectedTag = response.getInt("tag");
                    selectedVitalName = Attribute.getInstance().getVitalsNameByTag(selectedTag, true);
                    vitalSpinner.setSelection(spinnerAdapter.getPosition(selectedVitalName));
                }

            } catch (final JSONException ignored) {

            }
        }
    }

    /**
     * Fetches the current range when CheckConnection reports a network. Otherwise it shows the
     * offline message and sets mode 0 so the action button retries.
     */
    private void retryFetch() {
        if (CheckConnection.checkConnection(getActivity())) {
            startVolleyToGet(1);
        } else {
            messageText.setText(R.string.string_inbox_network);
            inboxMode = 0;
            actionButton.setText(R.string.string_button_name_try_again);
            utility.openConnectionError();
        }
    }

    /**
     * Highlights the custom preset and opens the dual calendar with the current range preselected.
     * Months leave here 0-based, which is why one is subtracted, and onActivityResult adds it
     * back; month 3 is sent as 2.
     */
    private void openDateChooser() {
        rootView.findViewById(R.id.id_text_one).setSelected(false);
        rootView.findViewById(R.id.id_text_two).setSelected(false);
        rootView.findViewById(R.id.id_text_three).setSelected(false);
        rootView.findViewById(R.id.id_text_custom).setSelected(true);


        Intent in = new Intent(getActivity(), ActivityCalenderDual.class);
        in.putExtra("t", getString(R.string.string_activity_name_select));

        if (fromDate != null && toDate != null) {
            in.putExtra("yf", fromDate.getYear());
            in.putExtra("mf", fromDate.getMonth() - 1);
            in.putExtra("df", fromDate.getDate());
            in.putExtra("yt", toDate.getYear());
            in.putExtra("mt", toDate.getMonth() - 1);
            in.putExtra("dt", toDate.getDate());
        }

        // Bounds exist only when both shared times were read. Otherwise the calendar gets the
        // maDaTo flag and a minimum year ten below the current one.
        if (maxYear == 0 || minYear == 0) {
            in.putExtra("maDaTo", true);
            in.putExtra("minY", HelperTime.getInstance().getCurrentYear() - 10);

        } else {
            in.putExtra("maxD", maxDay);
            in.putExtra("minD", minDay);
            in.putExtra("maxM", maxMonth - 1);
            in.putExtra("minM", minMonth - 1);
            in.putExtra("maxY", maxYear);
            in.putExtra("minY", minYear);
        }
        // The request code is matched in onActivityResult.
        startActivityForResult(in, InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER);
    }

    /**
     * The flag travels in the fragment arguments under "14", where onCreate reads it back.
     */
    public static FragDailyVitals getInstance(final boolean isShared) {
        final FragDailyVitals secondFragment = new FragDailyVitals();
        final Bundle args = new Bundle();
        args.putBoolean("14", isShared);
        secondFragment.setArguments(args);
        return secondFragment;
    }

    /**
     * Shows the range picked on the calendar in the labels and refetches it through retryFetch.
     * HelperTime receives day, month and year in that order, with a 1-based month.
     */
    private void applyDateRange() {
        fromDateText.setText("From : " + HelperTime.getInstance().getDateInFormat(fromDate.getDate(), fromDate.getMonth(), fromDate.getYear()));
        toDateText.setText("To : " + HelperTime.getInstance().getDateInFormat(toDate.getDate(), toDate.getMonth(), toDate.getYear()));
        retryFetch();
    }

    /**
     * Sets the range to end on HelperTime.getDate() and start at HelperTime.subTime(days - 1, 5);
     * both strings are read as yyyy-MM-dd by position. It then refetches through retryFetch, so an
     * offline device gets the retry panel instead of a request.
     */
    private void selectRecentDays(int days) {

        String string = HelperTime.getInstance().subTime(days - 1, 5);
        //PostValue
        fromDate.setYear(Integer.parseInt(string.substring(0, 4)));
        fromDate.setMonth(Integer.parseInt(string.substring(5, 7)));
        fromDate.setDate(Integer.parseInt(string.substring(8, 10)));

        String date = HelperTime.getInstance().getDate();
        toDate.setYear(Integer.parseInt(date.substring(0, 4)));
        toDate.setMonth(Integer.parseInt(date.substring(5, 7)));
        toDate.setDate(Integer.parseInt(date.substring(8, 10)));

        fromDateText.setText("From : " + HelperTime.getInstance().getDateInFormat(string));
        toDateText.setText("To : " + HelperTime.getInstance().getDateInFormat(date));
        retryFetch();
    }

    /**
     * True only when the object exists, has the key and the value is not JSON null, so a field
     * sent as null is handled like a missing one.
     */
    private boolean hasNonNullKey(final JSONObject jsonObject, final String keyName) {
        return jsonObject != null && jsonObject.has(keyName) && !jsonObject.isNull(keyName);
    }

    /**
     * Turns a reading into JavaScript text for a data array. null becomes the literal null, and a
     * number is rewritten through BigDecimal after trimming, so " 72.5 " gives 72.5. Anything else
     * becomes a quoted string, so raw text never lands unquoted in the script.
     */
    private String toJsValue(final String value) {
        if (value == null) {
            return "null";
        }
        try {
            return new java.math.BigDecimal(value.trim()).toString();
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }

    /**
     * Posts a chart request for selectedTag. Flag 0 sends empty from and to and lets parseResponse
     * adopt the range the server returns; flag 1 sends the current fromDate/toDate. In shared mode
     * shareId is added and a different endpoint is used. The previous request is closed first, and
     * the flag is passed to both the success path and the error retry.
     */
    final void startVolleyToGet(final int flag) {
        // Hides the charts and any connection-error view until the new response has rendered.
        rootView.findViewById(R.id.id_linear_parent).setVisibility(View.GONE);
        utility.closeWithConnection();

        final JSONObject postValues = new JSONObject();

        try {
            postValues.put("tag", selectedTag);
            if (isShared) {
                postValues.put("shareId", sharedParent.getId());
                if (flag == 0) {
                    postValues.put("from", "");
                    postValues.put("to", "");
                } else {
                    postValues.put("from", HelperTime.getInstance().getDateToPost(fromDate.getDate(), fromDate.getMonth(), fromDate.getYear()));
                    postValues.put("to", HelperTime.getInstance().getDateToPost(toDate.getDate(), toDate.getMonth(), toDate.getYear()));
                }
            } else {
                if (flag == 0) {
                    postValues.put("from", "");
                    postValues.put("to", "");
                } else {
                    postValues.put("from", HelperTime.getInstance().getDateToPost(fromDate.getDate(), fromDate.getMonth(), fromDate.getYear()));
                    postValues.put("to", HelperTime.getInstance().getDateToPost(toDate.getDate(), toDate.getMonth(), toDate.getYear()));
                }
            }


        } catch (final JSONException ignored) {

        }

        // Shared records use their own endpoint; the body differs only by shareId.
        final String requestHttp = isShared ? "https://api.health-app.example/user/api/getsharechartdata" :
                "https://api.health-app.example/user/api/getchartdata";
        utility.startProgressBar();
        VolleyCancel.closeDefaultObject(graphRequest);
        // Method 1 is POST
        graphRequest = new VolleyJsonObjectRequest(1, requestHttp, postValues.toString(),
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // Parsing must come first because renderCharts reads graphData,
                        // selectedTag and selectedVitalName as parseResponse leaves them.
                        parseResponse(response, flag);
                        renderCharts();
                    }
                }, new VolleyErrorListener(flag));
        VolleyNeeds.getInstance().setVolleyExtraCalls(graphRequest);
    }

    /**
     * Keeps the flag of the failed fetch so that the retry offered by the error snackbar repeats
     * the same kind of request.
     */
    class VolleyErrorListener implements VolleyResponse.ErrorListener {
        private final int flag;

        VolleyErrorListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onErrorResponse(final int errorCode, final String errorMessage) {
            // The progress bar is closed here because no page load will follow to close it.
            utility.closeProgressBar();
            UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage, pendingRequest, new RestartCallListener());
        }

        /**
         * Retry callback given to the snackbar helper; it restarts the fetch with the stored flag.
         */
        class RestartCallListener implements InterfaceParentApi.InterfaceGetRestartCall {
            @Override
            public void restartCall() {
                startVolleyToGet(flag);
            }
        }
    }

    /**
     * Acts only on the dual calendar's result; a result that is not RESULT_OK leaves the range
     * untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == InterfaceCalendar.INTENT_CALENDER_DUAL_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The calendar returns ModelDate objects with 0-based months. These replace the current
                // range only when both are present.
                fromDate = data.getParcelableExtra("do");
                toDate = data.getParcelableExtra("dt");
                if (fromDate != null && toDate != null) {
                    // Months go back to 1-based, as the rest of this class and HelperTime expect;
                    // a returned month 2 becomes 3.
                    fromDate.setMonth(fromDate.getMonth() + 1);
                    toDate.setMonth(toDate.getMonth() + 1);
                    applyDateRange();
                }
            }
        }
    }

    /**
     * Clears all four preset highlights and then highlights the tapped one. The 7, 15 and 30 day
     * presets set the range directly, while custom defers to openDateChooser, which highlights
     * custom itself.
     */
    @Override
    public void onClick(View v) {
        rootView.findViewById(R.id.id_text_one).setSelected(false);
        rootView.findViewById(R.id.id_text_two).setSelected(false);
        rootView.findViewById(R.id.id_text_three).setSelected(false);
        rootView.findViewById(R.id.id_text_custom).setSelected(false);

        switch (v.getId()) {
            case R.id.id_text_one:
                rootView.findViewById(R.id.id_text_one).setSelected(true);
                selectRecentDays(7);
                break;

            case R.id.id_text_two:
                rootView.findViewById(R.id.id_text_two).setSelected(true);
                selectRecentDays(15);
                break;

            case R.id.id_text_three:
                rootView.findViewById(R.id.id_text_three).setSelected(true);
                selectRecentDays(30);
                break;

            case R.id.id_text_custom:
                openDateChooser();
                break;
        }
    }

    /**
     * Reads the shared flag from the arguments and the sharing record from the host activity's
     * intent extra "13", and creates both ModelDate holders. These must exist before onViewCreated
     * writes into them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AnalyticsFirebase instance = AnalyticsFirebase.getInstance(getContext());
        instance.callLogActivity(FragDailyVitals.class.getSimpleName());
        isShared = getArguments().getBoolean("14");
        sharedParent = getActivity().getIntent().getParcelableExtra("13");
        toDate = new ModelDate();
        fromDate = new ModelDate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_vitals_graphs, container, false);
    }

    /**
     * Both WebViews are cleared and destroyed only when the pie view has been looked up. Both
     * requests are closed before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (chartWebViewTwo != null) {
            chartWebView.clearCache(true);
            chartWebView.destroy();

            chartWebViewTwo.clearCache(true);
            chartWebViewTwo.destroy();
        }

        VolleyCancel.closeDefaultObject(graphRequest);
        VolleyCancel.closeDefaultObject(pendingRequest);
        super.onDestroy();
    }

    /**
     * Each key joins a one-character prefix with the class's simple name; the shared flag alone is
     * stored under "3".
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("3", isShared);
        outState.putParcelableArrayList("3" + FragDailyVitals.class.getSimpleName(), graphData);
        outState.putParcelable("1" + FragDailyVitals.class.getSimpleName(), fromDate);
        outState.putParcelable("S" + FragDailyVitals.class.getSimpleName(), toDate);
        outState.putParcelable("2" + FragDailyVitals.class.getSimpleName(), sharedParent);
    }

    /**
     * Order matters: rootView and utility are set before setupViews and setupSpinner use them, and
     * both run before the first fetch. Shared mode takes the tag, name, range and calendar bounds
     * from the sharing record. Its first fetch uses flag 1 when the record has a to time and flag
     * 0 otherwise.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        utility = new UtilityClass(view, getActivity());
        setupViews();
        setupSpinner();

        if (isShared) {
            if (sharedParent.getAttributes() != null) {
                // The first listed attribute is the starting vital, or tag 1 when the record has
                // no list.
                selectedTag = Integer.parseInt(sharedParent.getAttributes().split(",")[0]);
            } else {
                selectedTag = 1;
            }
            selectedVitalName = Attribute.getInstance().getVitalsNameByTag(selectedTag, true);
            String val = sharedParent.getFromTime();
            String fromTime = val;
            if (val != null) {
                //Min for calendar
                fromDate.setYear(Integer.parseInt(val.substring(0, 4)));
                fromDate.setMonth(Integer.parseInt(val.substring(5, 7)));
                fromDate.setDate(Integer.parseInt(val.substring(8, 10)));
                fromDateText.setText("From : " + HelperTime.getInstance().getDateInFormat(val));
                // The shared from time becomes the calendar's lower bound, keeping the 1-based
                // month as read.
                minDay = fromDate.getDate();
                minMonth = fromDate.getMonth();
                minYear = fromDate.getYear();
            }
            val = sharedParent.getToTime();
            if (val != null) {
                //Max For calendar
                toDate.setYear(Integer.parseInt(val.substring(0, 4)));
                toDate.setMonth(Integer.parseInt(val.substring(5, 7)));
                toDate.setDate(Integer.parseInt(val.substring(8, 10)));
                toDateText.setText("To : " + HelperTime.getInstance().getDateInFormat(val));
                maxDay = toDate.getDate();
                maxMonth = toDate.getMonth();
                maxYear = toDate.getYear();

                if (fromTime != null) {
                    String date2 = HelperTime.getInstance().getDateInStandard(fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());
                    String date1 = HelperTime.getInstance().getDateInStandard(toDate.getYear(), toDate.getMonth(), toDate.getDate());
                    // getDaysDifference takes the start first and the end second, both in
                    // HelperTime's standard format. Example: a 10-day period falls in the under-15
                    // case, so the 15 and 30 day presets are marked and made unclickable while 7
                    // stays usable.
                    int difference = HelperTime.getInstance().getDaysDifference(date2, date1);
                    // Ranges longer than the shared period are disabled
                    if (difference < 7) {
                        view.findViewById(R.id.id_text_one).setSelected(true);
                        view.findViewById(R.id.id_text_one).setClickable(false);
                        view.findViewById(R.id.id_text_two).setSelected(true);
                        view.findViewById(R.id.id_text_two).setClickable(false);
                        view.findViewById(R.id.id_text_three).setSelected(true);
                        view.findViewById(R.id.id_text_three).setClickable(false);
                    } else if (difference < 15) {
                        view.findViewById(R.id.id_text_two).setSelected(true);
                        view.findViewById(R.id.id_text_two).setClickable(false);
                        view.findViewById(R.id.id_text_three).setSelected(true);
                        view.findViewById(R.id.id_text_three).setClickable(false);
                    } else if (difference < 30) {
                        view.findViewById(R.id.id_text_three).setSelected(true);
                        view.findViewById(R.id.id_text_three).setClickable(false);
                    }
                    // Once a period is known, custom loses the highlight that setupViews gave it.
                    view.findViewById(R.id.id_text_custom).setSelected(false);
                }
                startVolleyToGet(1);
            } else {
                startVolleyToGet(0);
            }

        } else {
            startVolleyToGet(0);
        }

        // When the list screen reports a change, the graph refetches with flag 0, which drops any
        // picked range in favour of the one the server returns.
        FragListVIew.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                startVolleyToGet(0);
            }
        });

        // A newly created vital likewise triggers a flag 0 refetch.
        ActivityVitals.bindListenerForGraph(new ActivityVitals.InterfaceCreateNew() {
            @Override
            public void dataCreated(final ModelVitalCreate crate) {
                startVolleyToGet(0);
            }
        });
    }

    /**
     * Used by all three chart WebViews. Load errors show a toast with the description, and any
     * navigation is loaded in the same view instead of being handed elsewhere.
     */
    private class ChartWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

}
