/*
 * Confirmation screen shown after a record is saved. onCreate reads an update flag and the saved
 * record from the launching intent before initViews, which depends on the flag to pick texts. The
 * click handlers then return RESULT_OK to the caller, open record creation, or pass the record's
 * id on to duration selection for sharing.
 */
package ai.alleno.ui.main.extra.success;

import ai.alleno.R;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.ui.main.share.ActivitySelectDuration;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ActivityRecordSuccessfully extends AppCompatActivity {

    private ModelRecord record;
    private boolean isUpdate;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);

        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_success, ActivityRecordSuccessfully.this);
        AnalyticsFirebase.getInstance(ActivityRecordSuccessfully.this).callLogActivity(getString(R.string.string_activity_name_success));
        // For an update, the title and subtitle are replaced from string resources; otherwise the
        // layout's own texts stay.
        if(isUpdate) {
            TextView mTitle = findViewById(R.id.id_text_title);
            TextView mSub = findViewById(R.id.id_text_sub);

            mTitle.setText(R.string.string_snack_bar_record_created);
            mSub.setText(R.string.string_sub_record_updated);
        }

        // The add-more button is hidden here, unlike on the vitals success screen that shares this
        // layout.
        findViewById(R.id.id_button_add_more).setVisibility(View.GONE);

        findViewById(R.id.id_linear_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UtilityClass(ActivityRecordSuccessfully.this).onClickHome();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(ActivityRecordSuccessfully.this).callLogActivity(ActivityRecordSuccessfully.class.getSimpleName());
        // Extras must be read before initViews, which uses isUpdate; key "13" holds the parcelled
        // record that the share and view handlers dereference.
        isUpdate = getIntent().getBooleanExtra("14", false);
        record = getIntent().getParcelableExtra("13");


        setContentView(R.layout.main_activity_record_successfully);
        initViews();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    public void onClickAdd(View view) {
        startActivity(new Intent(ActivityRecordSuccessfully.this, ActivityRecordCreate.class));
        finish();
    }

    public void onClickGoTo(View view) {
        // Returns RESULT_OK with no extras, unlike onClickView, which adds the record id.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void onClickShare(View view) {
        ModelShareRecords shareRecords = new ModelShareRecords();
        ArrayList<Long> arrayList = new ArrayList<>();
        // The share model carries a one-element list holding this record's id; the update flag is
        // forwarded unchanged.
        arrayList.add(record.getId());
        shareRecords.setArrayList(arrayList);
        startActivity(new Intent(ActivityRecordSuccessfully.this, ActivitySelectDuration.class)
                .putExtra("14", isUpdate)
                .putExtra("13", shareRecords));
        finish();
    }

    public void onClickView(View view) {
        // The long id is narrowed to int under key "1"; e.g. id 42 arrives as 42.
        setResult(RESULT_OK, new Intent().putExtra("1", (int) record.getId()));
        finish();
    }

}
