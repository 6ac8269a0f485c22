/*
 * Draws a history of vital readings as charts in WebViews: a line chart of readings over time and
 * one or two pie charts counting how often each condition occurs. onCreate takes the readings, a
 * chart type and a title from the intent (the readings from saved state after recreation), then
 * either finishes or calls buildGraphs. buildGraphs walks the list once, accumulating JavaScript
 * array text, wraps it in an HTML page that calls the Chart object from the bundled javascript.js
 * asset, and passes pie text to loadPieChart. Each WebView closes the shared progress bar once its
 * page is almost loaded.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.R;
import ai.alleno.models.ui.vitals.ModelVitalGraphChild;
import ai.alleno.models.ui.vitals.ModelVitalGraphParent;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.UtilityClass;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Random;

public class ActivityVitalExplore extends AppCompatActivity {

    //Collection
    private ArrayList<ModelVitalGraphParent> graphParents;

    //UI
    private String title;
    private UtilityClass utility;

    //Variable
    private int chartType;

    /**
     * Every builder holds JavaScript literal text, not data. Series arrays are bracketed and
     * comma-separated as they grow, while pie labels, colours and counts end in a trailing comma
     * that substring removes during assembly.
     */
    private void buildGraphs() {
        StringBuilder labels = new StringBuilder(), data1 = new StringBuilder(), data2 = new StringBuilder(), data3 = new StringBuilder(),
                backgroundColor = new StringBuilder(), pieData = new StringBuilder(), pieBackgroundColor = new StringBuilder(), pieData2 = new StringBuilder();

        // size is at least 1 here, because onCreate only calls this method when the list is
        // non-empty.
        final int size = graphParents.size();

        // These are parallel lists. listConditionOne holds each distinct condition in first-seen
        // order, and conditionOneCount holds its reading count at the same index. The Two lists do
        // the same for getConditionTwo, but only when chartType is 2.
        ArrayList<String> listConditionOne = new ArrayList<>();
        ArrayList<String> listConditionTwo = new ArrayList<>();
        ArrayList<Integer> conditionOneCount = new ArrayList<>();
        ArrayList<Integer> conditionTwoCount = new ArrayList<>();

        // Each series array opens here and is closed after the last reading. For example, values
        // 120 and 130 give "[120,130]\n".
        data1.append("[");
        data2.append("[");
        data3.append("[");

        StringBuilder labels2 = new StringBuilder(), colors2 = new StringBuilder();
        new Random().nextInt();


        for (int i1 = 0; i1 < size; i1++) {
            //each date visit
            ModelVitalGraphChild model = graphParents.get(i1).getModelVitalGraphChild();

            // Each x-axis label is the reading's timestamp formatted as a date and wrapped in
            // single quotes. Commas go only between labels, in the separator branch at the end of
            // the loop.
            labels.append("'");
            labels.append(HelperTime.getInstance().getDateInFormat(graphParents.get(i1).getTimeStamp()));
            labels.append("'");

            if (listConditionOne.isEmpty()) {
                //first time
                listConditionOne.add(model.getCondition());
                // With chartType 10, only the first distinct condition's slice is labelled
                // 'Output'. Conditions first seen later are labelled with their own names.
                if (chartType == 10) {
                    labels2.append("'");
                    labels2.append("Output");
                    labels2.append("'");
                    labels2.append(",");
                } else {
                    labels2.append("'");
                    labels2.append(model.getCondition());
                    labels2.append("'");
                    labels2.append(",");
                }
                conditionOneCount.add(1);
                backgroundColor.append("'");
                // The slice colour comes from Attribute for the condition text. It is appended in
                // step with labels2 and the counts, so index i of each list refers to the same
                // condition.
                backgroundColor.append(Attribute.getInstance().getConditionColor(model.getCondition()));
                backgroundColor.append("',");
            } else {
                //pie chart data
                int positionConditionOne = listConditionOne.indexOf(model.getCondition());

                // Worked case: conditions High, Normal, High give listConditionOne [High, Normal]
                // and counts [2, 1]. labels2 becomes 'High','Normal', with one colour appended per
                // distinct condition, not per reading.
                if (positionConditionOne != -1) {
                    //same condition
                    conditionOneCount.set(positionConditionOne, conditionOneCount.get(positionConditionOne) + 1);
                } else {
                    //new condition
                    listConditionOne.add(model.getCondition());
                    labels2.append("'");
                    labels2.append(model.getCondition());
                    labels2.append("'");
                    labels2.append(",");
                    conditionOneCount.add(1);
                    backgroundColor.append("'");
                    backgroundColor.append(Attribute.getInstance().getConditionColor(model.getCondition()));
                    backgroundColor.append("',");
                }

            }
            // Type 9 adds three values per reading. Type 2 adds two values and also counts
            // conditionTwo for a second pie. Any other type adds only the first value.
            if (chartType == 9) {
                //three values on chart
                data1.append(model.getValueOne());
                data2.append(model.getValueTwo());
                data3.append(model.getValueThree());
            } else if (chartType == 2) {
                //two values on chart
                //pie chart data
                if (listConditionTwo.isEmpty()) {
                    //first time
                    listConditionTwo.add(model.getConditionTwo());
                    // colors2 collects the quoted conditionTwo names, which become the labels of
                    // the second pie. Its colours go to pieBackgroundColor.
                    colors2.append("'");
                    colors2.append(model.getConditionTwo());
                    colors2.append("'");
                    colors2.append(",");
                    conditionTwoCount.add(1);
                    pieBackgroundColor.append("'");
                    pieBackgroundColor.append(Attribute.getInstance().getConditionColor(model.getConditionTwo()));
                    pieBackgroundColor.append("',");
                } else {
                    // For a new conditionTwo the colour is appended before the label, the reverse
                    // of the first-time branch. Both branches add exactly one entry to each list,
                    // so indexes stay aligned.
                    int positionConditionTwo = listConditionTwo.indexOf(model.getConditionTwo());
                    if (positionConditionTwo != -1) {
                        //same condition
                        conditionTwoCount.set(positionConditionTwo, conditionTwoCount.get(positionConditionTwo) + 1);
                    } else {
                        //new condition
                        pieBackgroundColor.append("'");
                        pieBackgroundColor.append(Attribute.getInstance().getConditionColor(model.getConditionTwo()));
                        pieBackgroundColor.append("',");

                        listConditionTwo.add(model.getConditionTwo());
                        colors2.append("'");
                        colors2.append(model.getConditionTwo());
                        colors2.append("'");
                        colors2.append(",");
                        conditionTwoCount.add(1);
                    }
                }

                data1.append(model.getValueOne());
                data2.append(model.getValueTwo());

            } else {
                data1.append(model.getValueOne());
            }

            // On the last reading all three arrays are closed whatever the chart type. Only the
            // arrays the chart type uses are placed into dataString.
            if (i1 == size - 1) {
                data1.append("]\n");
                data2.append("]\n");
                data3.append("]\n");
            } else {
                labels.append(",");
                data1.append(",");
                data3.append(",");
                data2.append(",");
            }
        }

        //Pie chart data preparation
        for (int i = 0; i < conditionOneCount.size(); i++) {
            // Counts become comma-joined text, so counts [2, 1] give "2,1,". The trailing comma is
            // dropped when the pie dataset object is assembled.
            pieData.append(conditionOneCount.get(i)).append(",");
        }

        for (int i = 0; i < conditionTwoCount.size(); i++) {
            pieData2.append(conditionTwoCount.get(i)).append(",");
        }

        String dataString;
        if (chartType == 9) {
            // Each substring(0, length - 1) removes a trailing comma. It needs at least one entry,
            // which the first reading always provides for the condition lists.
            pieData = new StringBuilder("{\n" +
                    "backgroundColor: [" + backgroundColor.toString().substring(0, backgroundColor.toString().length() - 1) + "],\n data:["
                    + pieData.toString().substring(0, pieData.toString().length() - 1) + "]},\n");
            // There are three line datasets, labelled Input, Output and Balance, each with its own
            // fixed colours and matching data array. Only the last dataset has no trailing comma.
            dataString = "            {\n" +
                    "              label: 'Input',\n              fill: false,\n" +
                    "              lineTension: 0.4,\n              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                    "              borderColor: \"rgb(0, 166, 81)\",\n              data: "
                    + data1.toString() + "\n            },\n";
            dataString = dataString +
                    "            {\n" +
                    "              label: 'Output',\n" +
                    "              fill: false,\n" +
                    "              lineTension: 0.4,\n" +
                    "              backgroundColor: \"rgba(105, 20, 140,0.3)\",\n" +
                    "              borderColor: \"rgb(105, 20, 140)\",\n" +
                    "              data: "
                    + data2.toString() + "\n            },\n";
            dataString = dataString +
                    "            {\n              label: 'Balance',\n" +
                    "              fill: false,\n              lineTension: 0.4,\n" +
                    "              backgroundColor: \"rgba(22,136,201,0.3)\",\n" +
                    "              borderColor: \"rgb(22, 136, 201)\",\n" +
                    "              data: "
                    + data3.toString() + "\n            }\n";
        } else if (chartType == 2) {
            // Type 2 builds two pie dataset objects. The first comes from the first conditions;
            // the second comes from the conditionTwo counts and pieBackgroundColor.
            pieData = new StringBuilder("{ backgroundColor: [" + backgroundColor.toString().substring(0, backgroundColor.toString().length() - 1) + "],\n data:["
                    + pieData.toString().substring(0, pieData.toString().length() - 1) + "]}");
            // pieBackgroundColor and pieData2 are non-empty here, because under type 2 the first
            // reading always adds its conditionTwo.
            pieData2 = new StringBuilder("{ backgroundColor: [" + pieBackgroundColor.toString().substring(0, pieBackgroundColor.toString().length() - 1) + "],\ndata:["
                    + pieData2.toString().substring(0, pieData2.toString().length() - 1) + "]}");

            dataString = "            {" +
                    "              label: 'Upper Value',\n              fill: false,\n" +
                    "              lineTension: 0.4,\n              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                    "              borderColor: \"rgba(0, 166, 81, 1)\",\n              data: "
                    + data1.toString() + "\n            },";
            dataString = dataString +
                    "            {\n" +
                    "              label: 'Lower Value',\n" +
                    "              fill: false,\n" +
                    "              lineTension: 0.4,\n" +
                    "              backgroundColor: \"rgba(105, 20, 140,0.3)\",\n" +
                    "              borderColor: \"rgb(105, 20, 140)\",\n" +
                    "              data: "
                    + data2.toString() + "\n            }\n";
        } else {
            // A single series is labelled with the intent's title, so the title Weight gives
            // 'Weight Value'.
            dataString = "            {\n" +
                    "              label: '" + title + " Value',\n               fill: false,\n" +
                    "              lineTension: 0.4,\n              backgroundColor: \"rgba(0, 166, 81,0.3)\",\n" +
                    "              borderColor: \"rgba(0, 166, 81,1)\",\n              data: "
                    + data1.toString() + "\n            }\n";
            pieData = new StringBuilder("{\n" +
                    "backgroundColor: [" + backgroundColor.toString().substring(0, backgroundColor.toString().length() - 1) + "],\n data:[" + pieData.toString().substring(0, pieData.toString().length() - 1)
                    + "]}\n");
        }

        // The page loads javascript.js by relative path, which loadDataWithBaseURL resolves
        // against the app's assets folder. Setting beginAtZero starts each scale at 0 before the
        // line chart is created.
        String dynamicData = "<!DOCTYPE html>\n" +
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
                "          labels: [" + labels + "],\n" +
                "          datasets: [\n" +
                dataString +
                "          ]\n" +
                "        }\n" +
                "      });\n" +
                "\t\t}\n" +
                "\t\tdrawChart();\n" +
                "\t</script>\n" +
                "</body>\n" +
                "</html>";

        /** Web View set up with asset path and script.*/
        final WebView graphView = findViewById(R.id.id_web_view_one);
        // The same setup is repeated for each pie WebView in loadPieChart.
        WebSettings webSettings = graphView.getSettings();
        graphView.setWebViewClient(new ChartWebViewClient());

        // JavaScript must be on for the inline drawChart() call to run; without it the canvas
        // stays empty.
        webSettings.setJavaScriptEnabled(true);
        graphView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress above 98 counts as loaded. The progress bar started in onCreate is
                // closed and the scroll view holding the charts is shown. The pie WebViews do the
                // same, so whichever page gets there first reveals the screen.
                if (progress > 98) {
                    utility.closeProgressBar();
                    findViewById(R.id.id_scroll_view).setVisibility(View.VISIBLE);
                }
            }
        });
        if (utility.getBuildVersionUpM())
            graphView.setNestedScrollingEnabled(false);
        // The base URL is the assets folder, so the relative script path resolves; there is no
        // history URL.
        graphView.loadDataWithBaseURL("file:///android_asset/", dynamicData, "text/html", "UTF-8", null);
        // The second pie's container, its title and its divider start hidden. loadPieChart shows
        // them again for the type-2 second pie, and shows only the title for type 9.
        findViewById(R.id.id_linear_web_view_two).setVisibility(View.GONE);
        findViewById(R.id.id_text_graph_title).setVisibility(View.GONE);
        findViewById(R.id.id_view_graph_title).setVisibility(View.GONE);
        // The first pie always goes to WebView two, with the trailing comma removed from its
        // labels.
        loadPieChart(labels2.toString().substring(0, labels2.toString().length() - 1), pieData.toString(), 2);

        // Only type 2 gets a second pie, drawn in WebView three from the conditionTwo labels and
        // counts.
        if (chartType == 2) {
            loadPieChart(colors2.toString().substring(0, colors2.toString().length() - 1), pieData2.toString(), 3);
        }
    }

    /**
     * labels2 must be comma-joined quoted strings and pieData a complete dataset object, as
     * buildGraphs passes them. webViewNumber 2 selects id_web_view_two; any other value selects
     * id_web_view_three and reveals the views around it.
     */
    private void loadPieChart(String labels2, String pieData, int webViewNumber) {
        // Any exception while building or loading the page is caught and dropped. That pie stays
        // unloaded and the activity keeps running.
        try {
            String pieDynamic = "<!DOCTYPE html>\n" +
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
                    "          labels: [" + labels2 + "          ], datasets: [" + pieData +
                    "          ]" +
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

            WebView graphView = null;
            // For type 9 the title above this pie is set to "Output", the same name used for the
            // middle line dataset.
            if (webViewNumber == 2) {
                graphView = findViewById(R.id.id_web_view_two);
                if (chartType == 9) {
                    findViewById(R.id.id_text_graph_title).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.id_text_graph_title)).setText("Output");
                }
            } else {
                // This branch reverses the hiding done in buildGraphs, so the second pie has a
                // visible container, title and divider.
                findViewById(R.id.id_linear_web_view_two).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_graph_title).setVisibility(View.VISIBLE);
                findViewById(R.id.id_view_graph_title).setVisibility(View.VISIBLE);
                graphView = findViewById(R.id.id_web_view_three);
                findViewById(R.id.id_linear_web_view_two).setVisibility(View.VISIBLE);
            }
            /** Web View set up with asset path and script.*/
            graphView.setWebViewClient(new ChartWebViewClient());
            WebSettings webSettings = graphView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            graphView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress > 98) {
                        findViewById(R.id.id_scroll_view).setVisibility(View.VISIBLE);
                        utility.closeProgressBar();
                    }
                }
            });


            // The pie page loads against the same assets base URL as the line chart, so
            // javascript.js resolves the same way.
            graphView.loadDataWithBaseURL("file:///android_asset/", pieDynamic, "text/html", "UTF-8", null);
            if (this.utility.getBuildVersionUpM())
                graphView.setNestedScrollingEnabled(false);
        } catch (Exception e) {
        }
    }

    private class ChartWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error shows the WebView's description in a short toast.
            Toast.makeText(ActivityVitalExplore.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside the same WebView; returning true marks the load as handled here.
            view.loadUrl(url);
            return true;
        }
    }

    private void setupActionBar() {
        // The action bar title is the title string read from the intent.
        HelperActionBar.getActionBar(getSupportActionBar(), title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new UtilityClass(this);
        setContentView(R.layout.main_activity_vital_explore);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityVitalExplore.class.getSimpleName());

        graphParents = getIntent().getParcelableArrayListExtra("13");
        // The chart type picks the layout: 9 gives three line series and one pie, 2 gives two
        // series and two pies, and any other value gives one series and one pie. A missing extra
        // defaults to 1.
        chartType = getIntent().getIntExtra("14", 1);
        title = getIntent().getStringExtra("17");

        // After recreation, the list saved under "S" in onSaveInstanceState replaces the one from
        // the intent.
        if (savedInstanceState != null) {
            graphParents = savedInstanceState.getParcelableArrayList("S");
        }


        // With no list or an empty one the activity closes at once, so buildGraphs never receives
        // null or an empty list.
        if (graphParents != null && !graphParents.isEmpty()) {
            // The progress bar started here is closed by the WebViews' progress callbacks once a
            // page passes 98.
            utility.startProgressBar();
            setupActionBar();
            buildGraphs();
        } else {
            /** If there is no data, simply close this activity.*/
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button finishes the activity, and the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved so onCreate can rebuild the same charts after recreation without
        // relying on the intent.
        outState.putParcelableArrayList("S", graphParents);
    }
}
