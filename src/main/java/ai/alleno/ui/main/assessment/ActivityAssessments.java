/*
 * Lists the user's assessment history, lets the user open each report or delete an entry, and
 * keeps the list when the screen is recreated by saving it in the state bundle. The field
 * historyList backs the adapter. parseAssessments appends to it, and updateEmptyState then either
 * shows the empty panel or refreshes the list. Deletion removes the row at once and puts it back
 * at the same position if the server refuses or the request fails. Reports open through the static
 * openReport, which opens a cached PDF, starts a download service, or hands the link to a browser.
 * The intent it returns is stored so that a later tap, or releaseResources on back or destroy, can
 * stop that download.
 */
package ai.alleno.ui.main.assessment;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.models.ui.chat.ModelAssessmentHistory;
import ai.alleno.services.get.ServiceDownloadPDF;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.UtilityClass;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityAssessments extends AppCompatActivity {

    /**
     * The adapter reads its rows from here, so list indexes are adapter positions; delete and
     * restore depend on that match.
     */
    private ArrayList<ModelAssessmentHistory> historyList;
    private RecyclerAdapter adapter;
    private UtilityClass utility;
    /**
     * Kept in a field only so releaseResources can cancel a pending request.
     */
    private VolleyNetworkRequest deleteRequest;
    private VolleyJsonObjectRequest listRequest;
    /**
     * The download service intent last started through openReport; it stays null until a PDF that
     * is not cached is requested.
     */
    private Intent downloadIntent;

    /**
     * True only when the key is present and not JSON null, so an entry like {"id":null} fails the
     * check and its row is skipped.
     */
    private boolean dataCheck(JSONObject object, String key) {

        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * Runs from both onBackPressed and onDestroy, so it can run twice; the null checks let the
     * second pass skip the list and the intent.
     */
    private void releaseResources() {

        if (historyList != null) {

            historyList.clear();
            historyList = null;
        }

        if (downloadIntent != null) {

            stopService(downloadIntent);
        }

        VolleyCancel.closeDefaultObject(deleteRequest);
        VolleyCancel.closeDefaultObject(listRequest);
    }

    private void showEmptyState() {

        // Reuses the shared layout's empty panel, setting the assessment message and hiding its
        // image and button so only the text shows.
        findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.id_text_message)).setText(getString(R.string.string_inbox_empty_assessment));
        findViewById(R.id.id_image_inbox).setVisibility(View.GONE);
        findViewById(R.id.id_button_inbox).setVisibility(View.GONE);
    }

    private void initRecyclerView() {

        // The field is assigned inside the call so later notify calls from parsing and deletion
        // reach this adapter.
        utility.setRecyclerView().setAdapter(adapter = new RecyclerAdapter());
    }

    /**
     * Appends to the current list and never clears it. Entries missing any of the four fields are
     * dropped, so three entries where one lacks reportPdf give two rows.
     */
    private void parseAssessments(JSONObject response) {

        if (response != null) {

            try {

                // If the key is absent this throws, the catch only logs it, and updateEmptyState
                // is not reached, so the screen shows neither rows nor the empty panel.
                JSONArray array = response.getJSONArray("assessmentList");

                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);

                    if (dataCheck(object, "nameByAI") &&
                            dataCheck(object, "id") &&
                            dataCheck(object, "reportPdf") &&
                            dataCheck(object, "timeStamp")) {

                        ModelAssessmentHistory history = new ModelAssessmentHistory();

                        // A non-numeric id throws here, which ends the loop and skips
                        // updateEmptyState for the rows already added.
                        history.setId(object.getInt("id"));
                        history.setPdfDownloadPath(object.getString("reportPdf"));
                        history.setTitle(object.getString("nameByAI"));
                        history.setTimeStamp(object.getString("timeStamp"));

                        historyList.add(history);
                    }
                }

                updateEmptyState();
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    private void updateEmptyState() {

        // A whole-set refresh is used because a response can add any number of rows at once.
        if (historyList.isEmpty()) {

            showEmptyState();
        } else {

            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupActionBar() {

        HelperActionBar.getActionBar(getSupportActionBar(),
                R.string.string_activity_name_assessment_history,
                this);
    }

    /**
     * The row is already gone from the list when this runs; position is its old index, used to
     * reinsert it unchanged if deletion fails.
     */
    private void deleteAssessment(final ModelAssessmentHistory history, final int position) {

        utility.showProgressDialog();

        // Method 3 is a DELETE request
        deleteRequest = new VolleyNetworkRequest(3,
                "https://api.assessments.example/user/api/deleteassessment/" + history.getId(),
                null,
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer code) {

                        // The dialog is closed on both outcomes before anything else is shown.
                        utility.closeProgressDialog();

                        // A code that VolleyNeeds rejects counts as failure even though the
                        // request itself finished, so the row is restored.
                        if (!VolleyNeeds.getInstance().checkResponseCode(code)) {

                            // Put the item back, the server did not remove it
                            historyList.add(position, history);
                            adapter.notifyItemInserted(position);

                            MySnackBar.showSnackBarForMessage(ActivityAssessments.this,
                                    "Unable to Remove Assessment");
                        } else {

                            MySnackBar.showSnackBarForMessage(ActivityAssessments.this,
                                    "Assessment Removed Successfully");
                        }
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int code, String message) {

                        utility.closeProgressDialog();

                        historyList.add(position, history);
                        adapter.notifyItemInserted(position);

                        MySnackBar.showSnackBarForMessage(ActivityAssessments.this, message);
                    }
                });
        // Passes the request to the shared VolleyNeeds instance; the field still holds it so it
        // can be cancelled on exit.
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }

    private void fetchAssessments() {

        utility.startProgressBar();

        listRequest = new VolleyJsonObjectRequest("https://api.assessments.example/user/api/getuserassessment/0/1000",
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The progress bar is closed before parsing, so it goes away even when
                        // parsing throws.
                        utility.closeProgressBar();

                        parseAssessments(response);
                    }
                },
                new VolleyResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(int code, String message) {

                        utility.closeProgressBar();

                        MySnackBar.showSnackBarForMessage(ActivityAssessments.this, message);
                    }
                });
        VolleyNeeds.getInstance().setVolleyExtraCalls(listRequest);
    }

    /**
     * Reads the list saved by onSaveInstanceState under the same "S" plus class-name key,
     * replacing the one built in onCreate. A saved list that is empty or absent triggers a new
     * fetch rather than showing the empty panel.
     */
    private void setThings(Bundle instance) {

        if (instance != null) {

            historyList = instance.getParcelableArrayList("S" + ActivityAssessments.class.getSimpleName());
        }

        if (historyList == null || historyList.isEmpty()) {

            fetchAssessments();
        } else {

            // A restored list is shown without any network call.
            updateEmptyState();
        }
    }

    @Override
    public void onBackPressed() {

        // Cleanup runs before super because super closes the screen.
        releaseResources();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityAssessments.class.getSimpleName());

        setContentView(R.layout.utility_for_all_one_recyler_layout);

        // The list and utility must exist before the adapter is attached and setThings runs, since
        // getItemCount and the fetch use them.
        historyList = new ArrayList<>();
        utility = new UtilityClass(this);

        setupActionBar();
        initRecyclerView();

        setThings(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        releaseResources();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button is handled; finish leads to onDestroy, which releases the request
        // and download.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one setThings reads, or restored rows are lost and the list is
        // fetched again.
        outState.putParcelableArrayList("S"+ActivityAssessments.class.getSimpleName(),
                historyList);
    }

    /**
     * Opens an assessment's report, for this list and for the x-ray answer on home. Only URLs
     * ending in a pdf extension are downloaded and opened locally. Anything else is handed to a
     * browser. Returns the download that runs: the one started here, or else the given one.
     */
    public static Intent openReport(final Activity activity, final UtilityClass utility, Intent downloadIntent, final String url) {

        // The extension is taken from the URL's last path segment, so a link ending in report.pdf
        // gives pdf and takes the download branch.
        if (MimeTypeMap.getFileExtensionFromUrl(url).equals("pdf")) {

            // The local name is the text after the last slash, so two reports with the same final
            // segment share one cached file.
            final File file = new StoragePath()
                    .createFileForAssessment(activity,
                            url.substring(url.lastIndexOf("/") + 1));

            if (file.exists()) {

                utility.openPdf(file.getAbsolutePath());
            } else {

                // Stops the previous download before a new one starts, so at most one download
                // runs per caller.
                if (downloadIntent != null) {

                    activity.stopService(downloadIntent);
                }

                // Guards against stacking a second dialog when another task already shows one.
                if (!utility.isShowingProgressDialog()) {

                    utility.showProgressDialog();
                }

                // The service gets the URL and a receiver; the receiver closes the dialog and
                // opens the file at the path computed above when the result code signals success.
                final Intent download = new Intent(Intent.ACTION_SYNC, null,
                        activity, ServiceDownloadPDF.class)
                        .putExtra("url", url)
                        .putExtra("RECEIVER", new ResultReceiverFromService(new Handler(),
                                new ResultReceiverFromService.Receiver() {
                                    @Override
                                    public void onReceiveResult(int requestCode, int resultCode,
                                                                Bundle bundle) {

                                        utility.closeProgressDialog();

                                        // The download service reports success with 1
                                        if (resultCode == 1) {

                                            utility.openPdf(file.getAbsolutePath());
                                        } else {

                                            MySnackBar.showSnackBarForMessage(activity,
                                                    "Oops! Unable to load PDF, Please Try Again.");
                                        }
                                    }
                                }));

                // Dismissing the dialog stops the service, so cancelling the dialog cancels the
                // download. The same stop also runs after a result arrives, because closing the
                // dialog dismisses it.
                utility.getProgressDialog()
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                activity.stopService(download);
                            }
                        });

                activity.startService(download);
                // Returned so the caller can store it and stop it on the next request or at
                // teardown.
                return download;
            }
        } else {

            openUrl(activity, url);
        }
        // A cached file or a non-PDF link starts nothing, so the caller's earlier intent is handed
        // back as it was.
        return downloadIntent;
    }

    private static void openUrl(Activity activity, String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Chrome is tried first; if it cannot handle the link, a plain view intent wrapped in a
        // chooser is used.
        intent.setPackage("com.android.chrome");

        if ((intent.resolveActivity(activity.getPackageManager()) != null)) {

            activity.startActivity(intent);
        } else {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent chooser = Intent.createChooser(intent, "Share to");

            // The check is made on the inner intent, since the chooser itself would resolve even
            // when no browser can open the link.
            if ((intent.resolveActivity(activity.getPackageManager()) != null)) {

                activity.startActivity(chooser);
            } else {

                MySnackBar.showSnackBarForMessage(activity,
                        "Sorry! Browser not Found");
            }
        }
    }

    /**
     * Reads historyList through the outer activity on every call, so it sees the list restored in
     * setThings rather than the one created in onCreate.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private CustomTextView monthView;
            private CustomTextView dateView;
            private CustomTextView titleView;

            ViewHolder(View itemView) {
                super(itemView);

                monthView = itemView.findViewById(R.id.id_text_month);
                dateView = itemView.findViewById(R.id.id_text_date);
                titleView = itemView.findViewById(R.id.id_text_title);

                // Five views share one listener; onClick separates the remove control, and the
                // other four all open the report.
                itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_pdf).setOnClickListener(this);
                itemView.findViewById(R.id.id_float_pdf).setOnClickListener(this);
                itemView.findViewById(R.id.id_text_pdf).setOnClickListener(this);
                itemView.findViewById(R.id.id_linear_remove).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // The position is captured before the dialog opens and reused in the confirm
                // callback and in deleteAssessment.
                final int position = getAdapterPosition();
                final ModelAssessmentHistory history = historyList.get(position);

                if (v.getId() == R.id.id_linear_remove) {

                    new CustomAlertDialog(ActivityAssessments.this)
                            .setAutoCancelable()
                            .setMessage(R.string.string_are_you_want_to_delete_assessment)
                            .setPositiveButton(R.string.string_button_name_yes_want,
                                    new CustomDialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(CustomAlertDialog dialog) {

                                            dialog.dismiss();

                                            // The row is removed before the request so the list
                                            // updates at once; deleteAssessment puts it back on
                                            // failure.
                                            historyList.remove(position);
                                            RecyclerAdapter.this.notifyItemRemoved(position);

                                            deleteAssessment(history, position);
                                        }
                                    })
                            .setAutoNegativeButton(R.string.string_button_name_no)
                            .show();
                } else {

                    // Stores the returned intent so the next tap can stop this download before
                    // starting another.
                    downloadIntent = openReport(ActivityAssessments.this, utility, downloadIntent, history.getPdfDownloadPath());
                }
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_activity_assessments_recycler,
                            parent,
                            false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holderMain,
                                     int position) {

            ModelAssessmentHistory model = historyList.get(position);

            holderMain.titleView.setText(model.getTitle());
            // The timestamp is sliced by fixed offsets: for the form YYYY-MM-DD..., substring(8,
            // 10) is DD and substring(5, 7) is MM, parsed to a number for the month name. A
            // shorter string throws here.
            holderMain.dateView.setText(model.getTimeStamp().substring(8, 10));
            holderMain.monthView.setText(HelperTime.getInstance()
                    .getMonthInWord(Integer.parseInt(model.getTimeStamp().substring(5, 7))));
        }

        @Override
        public int getItemCount() {

            return historyList.size();
        }
    }

}
