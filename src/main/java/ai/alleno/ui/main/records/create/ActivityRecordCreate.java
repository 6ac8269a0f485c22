/*
 * Builds one health record from a form (hospital, address, visit type, report type, visit date,
 * doctor, note) and sends it to the server. It creates the record with a POST, or updates it with
 * a PUT when a record arrives in extra "13". Every picker writes into the shared ModelRecord
 * `record`. The type lists and address lookups come back through onReceiveResult under request
 * codes 10, 11 and 1, and screen results come back through onActivityResult. validateForm must run
 * before submitRecord, because it writes the address, doctor and note that submitRecord reads. A
 * successful POST opens the attachments screen and then the success screen, and results flow back
 * to the caller.
 */
package ai.alleno.ui.main.records.create;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterDropDown;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.extra.success.ActivityRecordSuccessfully;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.lib.ActivityAddressPicker;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityRecordCreate extends AppCompatActivity implements ResultReceiverFromService.Receiver {
    /**
     * Lists for the two dropdowns, filled by the service results. They are saved in
     * onSaveInstanceState under "S" and "1", so a recreated screen can skip the service calls.
     */
    private ArrayList<ModelMyDropDown> visitList, typeList;
    private RecyclerView typesRecycler, visitRecycler;
    /**
     * Both requests are kept in fields so releaseResources can cancel whichever is still in
     * flight.
     */
    private VolleyJsonObjectRequest postRequest;
    private VolleyNetworkRequest putRequest;
    /**
     * Package-private so PostErrorListener and PutErrorListener can hand it to UtilityVolley;
     * releaseResources cancels it as well.
     */
    VolleyJsonObjectRequest pendingRequest;
    private CustomTextView typeText, visitText, dateText;
    private EditText hospitalNameEdit, addressEdit;
    private AppCompatImageView typeProgressBar, visitProgressBar;
    private NestedScrollView scrollView;
    /**
     * Package-private because the error listeners close the progress dialog through it.
     */
    UtilityClass utility;
    /**
     * Each intent is kept when its service is started, so releaseResources can stop only the
     * services that were actually started.
     */
    private Intent visitSyncIntent, typeSyncIntent, addressIntent;
    private VolleyCommonApis commonApis;
    /**
     * The one model every picker, dropdown and validation step writes into; submitRecord
     * serializes it and the result intents return it under "13".
     */
    private ModelRecord record;
    /**
     * True when a record was passed in, or after a POST returned an id. It switches submitting
     * from POST to PUT, adds "recordId" to the body and enables preselection in the dropdowns.
     */
    private boolean editMode;
    /**
     * Set once a place from the hospital picker has been resolved; from then on each applied
     * address also posts the hospital through commonApis.
     */
    private boolean hospitalPicked;

    /**
     * Shows the visit list spinner and starts ServiceUtilityList with extra "14" set to 11. The
     * receiver is tagged 11 as well, so the answer lands in case 11 of onReceiveResult, which
     * hides the spinner again.
     */
    private void loadVisitTypes() {
        visitProgressBar = utility.startProgressBarById(R.id.id_progress_bar_recycler_visit);
        // request code 11: visit types
        ResultReceiverFromService resultReceiver = new ResultReceiverFromService(new Handler(), this, 11);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ServiceUtilityList.class)
                .putExtra("14", 11)
                .putExtra("RECEIVER", resultReceiver);
        visitSyncIntent = intent;
        startService(intent);
    }

    /**
     * Same flow as loadVisitTypes but with code 10 in both the extra and the receiver, so the
     * answer lands in case 10 of onReceiveResult and fills the report type dropdown.
     */
    private void loadRecordTypes() {
        typeProgressBar = utility.startProgressBarById(R.id.id_progress_bar_recycler);
        // request code 10: record types
        ResultReceiverFromService resultReceiver = new ResultReceiverFromService(new Handler(), this, 10);
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ServiceUtilityList.class)
                .putExtra("14", 10)
                .putExtra("RECEIVER", resultReceiver);
        typeSyncIntent = intent;
        startService(intent);
    }

    /**
     * Serializes `record` into the request body: a nested "hospital" object plus the visit and
     * report type values, date, doctor and note. It reads the ModelGoogleSearch and its
     * ModelAddress without null checks, so validateForm must have filled them first.
     */
    private void submitRecord() {
        JSONObject mainObject = new JSONObject();
        JSONObject hospitalObject = new JSONObject();
        try {
            ModelGoogleSearch googleSearch = record.getModelGoogleSearch();
            ModelAddress address = googleSearch.getModelAddress();
            // A hospital that did not come from the place picker has no place id, so the fixed
            // "000" is sent in its place.
            if (googleSearch.getPlaceId() == null)
                hospitalObject.put("placeId", "000");
            else
                hospitalObject.put("placeId", googleSearch.getPlaceId());

            hospitalObject.put("fullName", googleSearch.getFullName());
            // Spaces are stripped from the phone number, so "+1 555 0100" is sent as "+15550100";
            // a missing number becomes an empty string.
            if (googleSearch.getContactNumber() != null)
                hospitalObject.put("contact", googleSearch.getContactNumber().replaceAll(" ", ""));
            else
                hospitalObject.put("contact", "");
            if (googleSearch.getUrl() != null)
                hospitalObject.put("website", googleSearch.getUrl());
            else
                hospitalObject.put("website", "");
            // A longitude of exactly 0.0 is taken to mean no coordinates were set. In that case
            // both fields are sent as the string "0.00" instead of as numbers.
            if (googleSearch.getLongitude() == 0.00d) {
                hospitalObject.put("longitude", "0.00");
                hospitalObject.put("latitude", "0.00");
            } else {
                hospitalObject.put("longitude", googleSearch.getLongitude());
                hospitalObject.put("latitude", googleSearch.getLatitude());
            }
            hospitalObject.put("city", address.getCity());
            hospitalObject.put("state", address.getState());
            hospitalObject.put("streetName", address.getStreet());
            hospitalObject.put("country", address.getCountry());
            hospitalObject.put("pincode", address.getPinCode());
            hospitalObject.put("country", address.getCountry());
            hospitalObject.put("streetName", address.getStreet());
            hospitalObject.put("city", address.getCity());
            hospitalObject.put("state", address.getState());

            mainObject.put("hospital", hospitalObject);
            // Only an update carries the record id, which tells the server which record to
            // replace.
            if (editMode)
                mainObject.put("recordId", record.getId());
            mainObject.put("typeOfVisit", record.getModelMyDropDownVisit().getValue());
            mainObject.put("typeOfReport", record.getModelMyDropDownType().getValue());
            String date = record.getVisitTimeStamp();
            // Only the first ten characters of the converted timestamp are sent, the
            // year-month-day part whose positions onClickDatePicker also relies on.
            mainObject.put("visitTimeStamp", HelperTime.getInstance().getTimeStampToPost(date).substring(0, 10));
            if (record.getDoctor() == null)
                mainObject.put("doctorName", "");
            else
                mainObject.put("doctorName", record.getDoctor());

            mainObject.put("note", record.getNote());

        } catch (JSONException e) {
        }
        // The dialog is closed again by the success listeners or by PostErrorListener and
        // PutErrorListener.
        utility.showProgressDialog();
        if (editMode)
            putRecord(mainObject);
        else
            postRecord(mainObject);
    }

    /**
     * Returns false at the first failing required field, marks that field and scrolls or moves
     * focus to it. On success it copies the form into `record` (address, hospital name, doctor,
     * note). A true result from the utility checks is treated as a failure. Required fields are
     * the hospital name and both dropdown choices; the doctor name is checked only when it is
     * filled in.
     */
    private boolean validateForm() {
        EditText nameEdit = findViewById(R.id.id_edit_name);
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            if (utility.checkAddressEditTextMinLength(nameEdit, 2)) {
                scrollView.fullScroll(View.FOCUS_UP);
                return false;
            }
        }
        // The hospital name must be present and pass the two-character check; the selected state
        // on the container shows the error styling.
        if (utility.checkEditTextEmpty(hospitalNameEdit) || utility.checkAddressEditTextMinLength(hospitalNameEdit, 2)) {
            findViewById(R.id.id_linear_hospital).setSelected(true);
            scrollView.fullScroll(View.FOCUS_UP);
            return false;
        } else {
            findViewById(R.id.id_linear_hospital).setSelected(false);
        }
        EditText cityEdit = findViewById(R.id.id_text_city);
        EditText stateEdit = findViewById(R.id.id_text_state);
        EditText countryEdit = findViewById(R.id.id_text_country);
        EditText pincodeEdit = findViewById(R.id.id_text_pincode);
        // Both the search model and its address are created when missing, so the address setters
        // below have an object to write into.
        ModelGoogleSearch googleSearch = record.getModelGoogleSearch();
        if (googleSearch == null) {
            googleSearch = new ModelGoogleSearch();
        }
        if (googleSearch.getModelAddress() == null) {
            googleSearch.setModelAddress(new ModelAddress());
        }

        ModelAddress modelAddress = googleSearch.getModelAddress();
        // Address parts are optional. An empty or too short street is replaced by a fixed
        // placeholder so that a value is still sent; the address container is cleared of error
        // styling whatever the outcome.
        if (TextUtils.isEmpty(addressEdit.getText()) || utility.checkAddressEditTextMinLength(addressEdit, 6)) {
            modelAddress.setStreet("NANANANA");
        } else {
            modelAddress.setStreet(addressEdit.getText().toString());
        }
        findViewById(R.id.id_linear_address).setSelected(false);
        // The visit type is required: the error text is shown, the container is marked and focus
        // moves there.
        if (record.getModelMyDropDownVisit() == null) {
            findViewById(R.id.id_text_error_visit).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_visit).setSelected(true);
            findViewById(R.id.id_linear_visit).requestFocus();
            return false;
        } else {
            findViewById(R.id.id_linear_visit).setSelected(false);
            findViewById(R.id.id_text_error_visit).setVisibility(View.GONE);
        }

        // The report type is required in the same way as the visit type, with its own error text.
        if (record.getModelMyDropDownType() == null) {
            findViewById(R.id.id_linear_type).setSelected(true);
            findViewById(R.id.id_text_error_type).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_type).requestFocus();
            return false;
        } else {
            findViewById(R.id.id_linear_visit).setSelected(false);
            findViewById(R.id.id_text_error_type).setVisibility(View.GONE);
        }

        EditText noteEdit = findViewById(R.id.id_edit_note);
        // Each optional part has its own minimum length before a placeholder replaces it: state 2,
        // pin code 4 (placeholder "12345"), city 4, country 3. For example, a three-letter city
        // fails the check of 4 and is replaced.
        if (TextUtils.isEmpty(stateEdit.getText()) || utility.checkAddressEditTextMinLength(stateEdit, 2)) {
            modelAddress.setState("NANANA");
        } else {
            modelAddress.setState(stateEdit.getText().toString());
        }
        if (TextUtils.isEmpty(pincodeEdit.getText()) || utility.checkAddressEditTextMinLength(pincodeEdit, 4)) {
            modelAddress.setPinCode("12345");
        } else {
            modelAddress.setPinCode(pincodeEdit.getText().toString());
        }
        // The hospital name is taken from the edit field, so a name typed over a picked place
        // wins.
        googleSearch.setFullName(hospitalNameEdit.getText().toString());
        if (TextUtils.isEmpty(cityEdit.getText()) || utility.checkAddressEditTextMinLength(cityEdit, 4)) {
            modelAddress.setCity("NANANA");
        } else {
            modelAddress.setCity(cityEdit.getText().toString());
        }
        if (TextUtils.isEmpty(countryEdit.getText()) || utility.checkAddressEditTextMinLength(countryEdit, 3)) {
            modelAddress.setCountry("NANANA");
        } else {
            modelAddress.setCountry(countryEdit.getText().toString());
        }
        // Title prefixes are removed with regular expressions, in which the dot matches any
        // character. "Dr. X" becomes " X", and the leading space is kept.
        String doctorName = nameEdit.getText().toString().replaceAll("Dr.", "").replaceAll("Mr.", "").replaceAll("Mrs.", "");
        record.setDoctor(doctorName);
        record.setNote(noteEdit.getText().toString());
        return true;
    }

    /**
     * True only when the key exists and holds a non-null value, so a JSON null "id" counts as
     * missing.
     */
    private boolean dataCheck(JSONObject response, String string) {
        return response != null && response.has(string) && !response.isNull(string);
    }

    /**
     * Stops every service this screen started and cancels the common API calls and the three
     * network requests. It runs from both onBackPressed and onDestroy.
     */
    private void releaseResources() {
        if (typeSyncIntent != null)
            stopService(typeSyncIntent);
        if (addressIntent != null)
            stopService(addressIntent);
        if (visitSyncIntent != null)
            stopService(visitSyncIntent);
        commonApis.closeEverything();
        VolleyCancel.closeDefaultObject(pendingRequest);
        VolleyCancel.closeDefaultObject(putRequest);
        VolleyCancel.closeDefaultObject(postRequest);
    }

    /**
     * Package-private so PostRetryCall can resend the same body. A response goes to
     * handlePostResponse after the dialog is closed. An error goes to PostErrorListener, which
     * holds the body for a retry.
     */
    final void postRecord(JSONObject parentObject) {
        String url = "https://api.records.example/user/api/postnewhealthcarerecord";
        // method 1: POST
        postRequest = new VolleyJsonObjectRequest(1, url, parentObject.toString(),
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressDialog();
                        handlePostResponse(response);
                    }
                },
                new PostErrorListener(this, parentObject));
        VolleyNeeds.getInstance().setVolleyExtraCalls(postRequest);
    }

    /**
     * Package-private so PutRetryCall can resend the same body. The success listener receives an
     * Integer status code rather than a JSON body, and errors go to PutErrorListener.
     */
    final void putRecord(JSONObject parentObject) {
        String url = "https://api.records.example/user/api/puthealthcarerecord";
        // method 2: PUT
        putRequest = new VolleyNetworkRequest(2, url, parentObject.toString(),
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        // The listener acts only while the screen is still in edit mode; otherwise
                        // the dialog stays open and nothing happens.
                        if (editMode) {
                            utility.closeProgressDialog();
                            // On an accepted code the record goes back to the caller under "13"
                            // and the screen closes. Otherwise the snackbar's retry calls
                            // submitRecord, which rebuilds the body from the current `record`.
                            if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                                AnalyticsFirebase.getInstance(ActivityRecordCreate.this).callDailyHealthRecordTypes(record.getModelMyDropDownType().getTitle(), record.getModelMyDropDownVisit().getTitle());
                                L.toast(ActivityRecordCreate.this, R.string.string_snack_bar_success);
                                setResult(RESULT_OK, new Intent().putExtra("13", record));
                                finish();
                            } else {
                                MySnackBar.showSnackBarForMessage(ActivityRecordCreate.this, R.string.connection_something_went_wrong,
                                        R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                            @Override
                                            public void getOnClick() {
                                                submitRecord();
                                            }
                                        });
                            }
                        }
                    }
                },
                new PutErrorListener(this, parentObject));
        VolleyNeeds.getInstance().setVolleyExtraCalls(putRequest);
    }

    /**
     * Picking an item stores it as the report type, shows its title and collapses the list. In
     * edit mode the stored type is preselected by title. The label's click listener is attached
     * here, so the label toggles the list only after a list has arrived.
     */
    private void setupTypeDropDown(ArrayList<ModelMyDropDown> list) {
        RecyclerAdapterDropDown adapter;
        adapter = new RecyclerAdapterDropDown(list, new InterfaceParentHelpers.InterfaceDropDown() {
            @Override
            public void getData(ModelMyDropDown modelMyDropDown) {
                record.setModelMyDropDownType(modelMyDropDown);
                typeText.setText(modelMyDropDown.getTitle());
                utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down));
            }
        });
        if (editMode && record.getModelMyDropDownType() != null) {
            adapter.setSelectedItem(record.getModelMyDropDownType().getTitle());
            typeText.setText(record.getModelMyDropDownType().getTitle());
        }
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRecord(v);
            }
        });
        typesRecycler.setAdapter(adapter);
    }

    /**
     * Reads record's visit timestamp for the date label, so onCreate must set it before calling
     * this. It also wires every icon and button to its click handler.
     */
    private void initViews() {
        scrollView = findViewById(R.id.id_scroll_view);
        typesRecycler = utility.setRecyclerViewById(R.id.id_recycler_view_types);
        visitRecycler = utility.setRecyclerViewById(R.id.id_recycler_view_visit);
        typeText = findViewById(R.id.id_edit_type);
        visitText = findViewById(R.id.id_text_visit);
        dateText = findViewById(R.id.id_text_date);
        dateText.setText(getString(R.string.string_title_date_records)
                + " : " + HelperTime.getInstance().getDateInFormat(record.getVisitTimeStamp()));
        final AppCompatImageView imageViewAddress = findViewById(R.id.id_image_address);
        imageViewAddress.setImageResource(R.drawable.icon_vd_location_add);
        imageViewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddressPicker();
            }
        });

        final AppCompatImageView orderImage = findViewById(R.id.id_image_hospital_name);
        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchPicker(v);
            }
        });
        findViewById(R.id.id_image_arrow_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDatePicker(view);
            }
        });
        findViewById(R.id.id_image_arrow_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickType(view);
            }
        });
        findViewById(R.id.id_image_arrow_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickVisit(v);
            }
        });
        addressEdit = findViewById(R.id.id_edit_address);
        addressEdit.setHint(R.string.string_edit_hint_hosptial_address);
        // The detailed address section starts hidden; its fields are still read by validateForm
        // and filled by applyAddress.
        findViewById(R.id.id_linear_address_details).setVisibility(View.GONE);
        hospitalNameEdit = findViewById(R.id.id_edit_hospital_name);
        hospitalNameEdit.setClickable(true);
        addressEdit.setClickable(true);
        // The hospital icon switches between the add and edit drawables depending on whether the
        // field holds any text.
        hospitalNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    orderImage.setImageResource(R.drawable.icon_vd_location_add);
                } else {
                    orderImage.setImageResource(R.drawable.icon_vd_location_edit);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The same icon switch applies to the address field and its picker icon.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    imageViewAddress.setImageResource(R.drawable.icon_vd_location_add);
                } else {
                    imageViewAddress.setImageResource(R.drawable.icon_vd_location_edit);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.id_image_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickClear(view);
            }
        });
        findViewById(R.id.id_linear_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit(view);
            }
        });
    }

    /**
     * Works like setupTypeDropDown but stores the choice as the visit type. The label's click
     * handler is wired in initViews rather than here.
     */
    private void setupVisitDropDown(ArrayList<ModelMyDropDown> list) {
        RecyclerAdapterDropDown adapter = new RecyclerAdapterDropDown(list, new InterfaceParentHelpers.InterfaceDropDown() {
            @Override
            public void getData(ModelMyDropDown modelMyDropDown) {
                record.setModelMyDropDownVisit(modelMyDropDown);
                visitText.setText(modelMyDropDown.getTitle());
                utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down_visit));
            }
        });
        if (editMode && record.getModelMyDropDownVisit() != null) {
            adapter.setSelectedItem(record.getModelMyDropDownVisit().getTitle());
            visitText.setText(record.getModelMyDropDownVisit().getTitle());
        }
        visitRecycler.setAdapter(adapter);
    }

    /**
     * A response with an "id" means the record was created. The id is saved and editMode switched
     * on, so a further submit becomes a PUT. The attachments screen opens with code 1112, unless
     * the caller holds shared files. The result is set now, so the caller gets the record (and its
     * own "30" back) even if this screen is closed early.
     */
    private void handlePostResponse(JSONObject response) {
        if (response != null) {
            try {
                // Only a non-null "id" counts as success; a response without one falls through to
                // the retry snackbar below.
                if (dataCheck(response, "id")) {
                    record.setId(response.getLong("id"));
                    editMode = true;
                    AnalyticsFirebase.getInstance(ActivityRecordCreate.this)
                            .callDailyHealthRecordTypes(record.getModelMyDropDownType().getTitle(),
                                    record.getModelMyDropDownVisit().getTitle());
                    new HelperAppIndexing().recordIndexing(ActivityRecordCreate.this, record);
                    ClassSharedPreference.getInstance().commonDataHasRecord(true);
                    setResult(RESULT_OK, new Intent().putExtra("13", record).putExtra("30", getIntent().getIntExtra("30", -1)));
                    // A caller holding shared files ("15") opens the attachments itself with the
                    // record returned here.
                    if (getIntent().hasExtra("15"))
                        finish();
                    else
                        startActivityForResult(new Intent(ActivityRecordCreate.this, ActivityRecordAttachement.class)
                                        .putExtra("13", record),
                                1112);
                } else {
                    // The retry calls submitRecord rather than postRecord, so the body is rebuilt
                    // from the current `record`.
                    MySnackBar.showSnackBarForMessage(ActivityRecordCreate.this, R.string.connection_something_went_wrong,
                            R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    submitRecord();
                                }
                            });
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs only in edit mode and copies the stored record into the form. Each field is set only
     * when its value is non-null. The record's ModelGoogleSearch is assumed to exist, since an
     * edited record comes from the caller.
     */
    private void fillFields() {
        EditText nameEdit = findViewById(R.id.id_edit_name);
        EditText noteEdit = findViewById(R.id.id_edit_note);
        TextView text_Visit = findViewById(R.id.id_text_visit);
        dateText.setText(getString(R.string.string_title_date_records)
                + " : " + HelperTime.getInstance().getDateInFormat(record.getVisitTimeStamp()));
        if (record.getDoctor() != null) {
            nameEdit.setText(record.getDoctor());
        }
        hospitalNameEdit = findViewById(R.id.id_edit_hospital_name);
        if (record.getModelMyDropDownVisit() != null) {
            text_Visit.setText(record.getModelMyDropDownVisit().getTitle());
        }

        ModelGoogleSearch googleSearch = record.getModelGoogleSearch();
        if (googleSearch.getFullName() != null) {
            hospitalNameEdit.setText(googleSearch.getFullName());
        }
        if (record.getDoctor() != null) {
            nameEdit.setText(record.getDoctor());
        }
        if (record.getNote() != null) {
            noteEdit.setText(record.getNote());
        }
        ModelAddress modelAddress = googleSearch.getModelAddress();
        if (modelAddress != null) {
            if (modelAddress.getStreet() != null) {
                addressEdit.setText(modelAddress.getStreet());
            }
            EditText cityEdit = findViewById(R.id.id_text_city);
            EditText stateEdit = findViewById(R.id.id_text_state);
            EditText countryEdit = findViewById(R.id.id_text_country);
            EditText pincodeEdit = findViewById(R.id.id_text_pincode);
            if (modelAddress.getCity() != null) {
                cityEdit.setText(modelAddress.getCity());
            }
            if (modelAddress.getState() != null) {
                stateEdit.setText(modelAddress.getState());
            }
            if (modelAddress.getCountry() != null) {
                countryEdit.setText(modelAddress.getCountry());
            }
            if (modelAddress.getPinCode() != null) {
                pincodeEdit.setText(modelAddress.getPinCode());
            }
        }
    }

    /**
     * The title depends on editMode, which onCreate has already set when it calls this method.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        if (editMode) {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_create_edit, ActivityRecordCreate.this);
        } else {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_create_record, ActivityRecordCreate.this);
        }
    }

    /**
     * Receives an address either from the address picker (code 123) or from the reverse lookup
     * (code 1); null is ignored. Only non-null parts overwrite the form fields, but the whole
     * address replaces the one in the record's search model.
     */
    private void applyAddress(ModelAddress address) {
        if (address != null) {
            EditText cityEdit = findViewById(R.id.id_text_city);
            EditText stateEdit = findViewById(R.id.id_text_state);
            EditText countryEdit = findViewById(R.id.id_text_country);
            EditText pincodeEdit = findViewById(R.id.id_text_pincode);
            if (address.getStreet() != null) {
                addressEdit.setText(address.getStreet());
            }
            if (address.getCity() != null) {
                cityEdit.setText(address.getCity());
            }
            if (address.getState() != null) {
                stateEdit.setText(address.getState());
            }
            if (address.getCountry() != null) {
                countryEdit.setText(address.getCountry());
            }
            if (address.getPinCode() != null) {
                pincodeEdit.setText(address.getPinCode());
            }
            ModelGoogleSearch googleSearch = record.getModelGoogleSearch();
            googleSearch.setModelAddress(address);
            // In create mode a one-line summary is built (parts joined by commas, pin code in
            // parentheses) and the search model is stored in the recent-places database.
            if (!editMode) {
                googleSearch.setAddress(
                        address.getStreet() + ", " + address.getCity() + ", " +
                                address.getState() + ", " + address.getState() + ", " +
                                address.getCountry() + " (" + address.getPinCode() + ")");
                MyApplication.getWritableDbRecent().insertData(googleSearch);
            }
            // A hospital that came from the place picker is also posted to the server with its new
            // address.
            if (hospitalPicked)
                commonApis.startVolleyToPostHospital(googleSearch);
        }
    }

    /**
     * When the permission check fails, onRequestPermissionsResult calls this method again once
     * request 121 is granted.
     */
    private void openAddressPicker() {
        // 121: location permission request, 123: address picker result
        if (UtilityCheckPermission.checkPermission(this, 121))
            startActivityForResult(new Intent(this, ActivityAddressPicker.class),
                    123);
    }

    /**
     * Does nothing when offline. Otherwise it sends the place's coordinates to IntentGetAddress
     * for a reverse lookup, and the result returns in case 1 of onReceiveResult, which closes the
     * dialog. The caller has already checked that the coordinates are not null.
     */
    private void fetchAddressForPlace(Place place) {
        if (CheckConnection.checkConnection(this)) {
            utility.showProgressDialog();
            // request code 1: address lookup
            ResultReceiverFromService resultReceiver = new ResultReceiverFromService(new Handler(), ActivityRecordCreate.this, 1);
            Intent intent = new Intent(Intent.ACTION_SYNC, null, ActivityRecordCreate.this, IntentGetAddress.class)
                    .putExtra("13", new ModelAddress(place.getLatLng().latitude, place.getLatLng().longitude))
                    .putExtra("RECEIVER", resultReceiver);
            addressIntent = intent;
            startService(intent);
        }
    }

    /**
     * The soft keyboard is hidden on every touch before normal dispatch, so tapping anywhere
     * dismisses it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // hospital picker
            case 1:
                // A picked hospital needs a place id, because its coordinates, name, address,
                // website and phone are fetched from the Places client using that id.
                if (resultCode == RESULT_OK) {
                    final ModelGoogleSearch googleSearch = data.getParcelableExtra("13");
                    if (googleSearch != null && googleSearch.getPlaceId() != null) {
                        utility.showProgressDialog();
                        String placeId = googleSearch.getPlaceId();
                        List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.WEBSITE_URI, Place.Field.PHONE_NUMBER);
                        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();
                        PlacesClient placesClient = MyApplication.getInstance().getPlaceClient();
                        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                            @Override
                            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                Place place = fetchPlaceResponse.getPlace();
                                // Without coordinates nothing is applied. With them, a missing
                                // website or phone is stored as an empty string, the record takes
                                // the model, and the address lookup starts. The dialog closes
                                // whichever way the fetch ends.
                                if (place.getLatLng() != null) {
                                    hospitalNameEdit.setText(place.getName());
                                    if (place.getWebsiteUri() != null) {
                                        String url = place.getWebsiteUri().toString();
                                        url = utility.cleanString(url);
                                        googleSearch.setUrl(url);
                                    } else {
                                        googleSearch.setUrl("");
                                    }
                                    if (place.getPhoneNumber() != null) {
                                        googleSearch.setContactNumber(place.getPhoneNumber());
                                    } else {
                                        googleSearch.setContactNumber("");
                                    }
                                    googleSearch.setFullName(place.getName());
                                    googleSearch.setLatitude(place.getLatLng().latitude);
                                    googleSearch.setLongitude(place.getLatLng().longitude);
                                    record.setModelGoogleSearch(googleSearch);
                                    hospitalPicked = true;
                                    fetchAddressForPlace(place);
                                }
                                utility.closeProgressDialog();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                utility.closeProgressDialog();
                            }
                        });
                    } else {
                        // A result without a place id offers a retry that reopens the search
                        // screen under the same code 1.
                        MySnackBar.showSnackBarForMessage(ActivityRecordCreate.this,
                                R.string.string_snack_bar_hospital_picker_failure,
                                R.string.string_button_name_try_again,
                                new InterfaceParentHelpers.InterfaceClick() {
                                    @Override
                                    public void getOnClick() {
                                        startActivityForResult(new Intent(ActivityRecordCreate.this, ActivitySearch.class),
                                                1);
                                    }
                                });
                    }
                }
                break;
            // success screen
            case 127:
                // The success screen's "1" extra is passed up to the caller when present;
                // otherwise an empty OK result is set before closing.
                if (resultCode == RESULT_OK) {
                    if (data.getIntExtra("1", -1) != -1) {
                        setResult(RESULT_OK, new Intent().putExtra("1",
                                data.getIntExtra("1", -1)));
                    } else {
                        setResult(RESULT_OK, new Intent());
                    }
                    finish();
                }
                break;
            // date picker
            case InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER:
                if (resultCode == RESULT_OK) {
                    ModelDate moC = data.getParcelableExtra("data");
                    // ModelDate months are 0-based, so 1 is added before formatting. January arrives as
                    // 0 and is stored as 1.
                    if (moC != null) {
                        dateText.setText(getString(R.string.string_activity_name_date_of_record)
                                + " : " + HelperTime.getInstance().getDateInFormat(moC.getDate(),
                                moC.getMonth() + 1, moC.getYear()));
                        record.setVisitTimeStamp(HelperTime.getInstance().getDateInStandard(
                                moC.getYear(), moC.getMonth() + 1, moC.getDate()));
                    }
                }
                break;
            // address picker
            case 123:
                // A null result from the address picker is skipped, so nothing changes.
                if (data != null) {
                    applyAddress((ModelAddress) data.getParcelableExtra("13"));
                }
                break;
            // attachments
            case 1112:
                // The attachment list is stored in the record whatever the result code, and `data`
                // is read without a null check. OK leads on to the success screen (127); any other
                // result returns the record to the caller at once.
                ArrayList verifyList = data.getParcelableArrayListExtra("13");
                record.setArrayList(verifyList);
                if (resultCode == RESULT_OK) {
                    startActivityForResult(new Intent(ActivityRecordCreate.this, ActivityRecordSuccessfully.class)
                            .putExtra("13", record), 127);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("13", record));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    /**
     * Clears only the label; the report type already stored in `record` is kept.
     */
    public void onClickClear(View view) {
        typeText.setText("");
    }

    /**
     * The stored timestamp must start with year, month and day at fixed positions 0–4, 5–7 and
     * 8–10. The month is passed 0-based to match the calendar's ModelDate. The lowest selectable year is
     * ten below the current one.
     */
    public void onClickDatePicker(View view) {
        // A record without a date gets the current date first, so the substring parsing below has
        // a string to read.
        if (record.getVisitTimeStamp() == null) {
            record.setVisitTimeStamp(HelperTime.getInstance().getDate());
        }
        Intent intent = new Intent(this, ActivityCalenderSingle.class);
        intent.putExtra("d", Integer.parseInt(record.getVisitTimeStamp().substring(8, 10)));
        intent.putExtra("m", Integer.parseInt(record.getVisitTimeStamp().substring(5, 7)) - 1);
        intent.putExtra("y", Integer.parseInt(record.getVisitTimeStamp().substring(0, 4)));
        intent.putExtra("t", getString(R.string.string_activity_name_date_of_record));
        intent.putExtra("maDaTo", true);
        intent.putExtra("minY", HelperTime.getInstance().getCurrentYear() - 10);
        startActivityForResult(intent, InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER);
    }

    /**
     * Toggles the report type dropdown. Opening it reloads the types when no list has arrived yet,
     * for example after a failed load.
     */
    public void onClickRecord(View view) {
        if (typeText.isSelected()) {
            utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down));
            typeText.setSelected(false);
        } else {
            if (typeList == null || typeList.isEmpty()) {
                loadRecordTypes();
            }
            typeText.setSelected(true);
            utility.showDropDownRecycler(findViewById(R.id.id_linear_drop_down));
        }
    }

    /**
     * The result returns in case 1 of onActivityResult.
     */
    public void onClickSearchPicker(View view) {
        Intent searchIntent = new Intent(ActivityRecordCreate.this, ActivitySearch.class);
        startActivityForResult(searchIntent, 1);
    }

    /**
     * Validation runs first because it writes the form into `record`; the request is sent only
     * when a connection is available.
     */
    public void onClickSubmit(View view) {
        if (validateForm()) {
            if (CheckConnection.checkConnection(this)) {
                submitRecord();
            }
        }
    }

    /**
     * Same toggle as onClickRecord, reached from the arrow icon instead of the label.
     */
    public void onClickType(View view) {
        if (typeText.isSelected()) {
            utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down));
            typeText.setSelected(false);
        } else {
            if (typeList == null || typeList.isEmpty()) {
                loadRecordTypes();
            }
            typeText.setSelected(true);
            utility.showDropDownRecycler(findViewById(R.id.id_linear_drop_down));
        }
    }

    /**
     * Toggles the visit dropdown along with its separate id_view_visits view, reloading the visit
     * types when no list has arrived yet.
     */
    public void onClickVisit(View view) {
        if (visitText.isSelected()) {
            findViewById(R.id.id_view_visits).setVisibility(View.GONE);
            utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down_visit));
            visitText.setSelected(false);
        } else {
            if (visitList == null || visitList.isEmpty()) {
                loadVisitTypes();
            }
            findViewById(R.id.id_view_visits).setVisibility(View.VISIBLE);
            visitText.setSelected(true);
            utility.showDropDownRecycler(findViewById(R.id.id_linear_drop_down_visit));
        }
    }


    /**
     * The order of steps matters. The record is resolved first and editMode decided, then the
     * timestamp is set, then the layout, action bar and views are built. Dropdowns are restored
     * from saved state or loaded, edit-mode fields are filled, and commonApis is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(ActivityRecordCreate.this).callLogActivity(ActivityRecordCreate.class.getSimpleName());
        utility = new UtilityClass(this);
        Intent intent = getIntent();
        // A record passed in under "13" means editing; otherwise a fresh record gets an empty
        // search model, which validateForm and the pickers write into.
        record = intent.getParcelableExtra("13");
        if (record != null)
            editMode = true;
        else {
            record = new ModelRecord();
            record.setModelGoogleSearch(new ModelGoogleSearch());
        }
        // Must run before initViews, which formats this timestamp into the date label. An edited
        // record keeps its own visit date.
        if (!editMode || record.getVisitTimeStamp() == null)
            record.setVisitTimeStamp(HelperTime.getInstance().getTimeStamps());
        setContentView(R.layout.main_activity_record_create);
        setupActionBar();
        initViews();
        // After recreation the saved lists are reused instead of calling the service again.
        if (savedInstanceState != null) {
            typeList = savedInstanceState.getParcelableArrayList("S");
            visitList = savedInstanceState.getParcelableArrayList("1");
            setupTypeDropDown(typeList);
            setupVisitDropDown(visitList);
        } else {
            loadVisitTypes();
            loadRecordTypes();
        }
        if (editMode)
            fillFields();
        commonApis = new VolleyCommonApis(this);
    }

    @Override
    protected void onDestroy() {
        // Services and requests are released before the activity is torn down.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen without a result, and the event still goes
        // on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog is closed for every request code before the case is handled. A
     * resultCode of 1 means the service succeeded.
     */
    @Override
    public void onReceiveResult(int requestCode, int resultCode, Bundle resultData) {
        utility.closeProgressDialog();
        switch (requestCode) {
            // address lookup
            case 1:
                if (resultCode == 1) {
                    applyAddress((ModelAddress) resultData.getParcelable("13"));
                } else
                    L.toast(ActivityRecordCreate.this, getString(R.string.string_toast_address_not_found), Toast.LENGTH_SHORT);
                break;
            // record types
            case 10:
                // The spinner is cleared even on failure. An empty type list leaves the dropdown
                // without an adapter, so the next tap on the label tries again.
                if (typeProgressBar != null) {
                    typeProgressBar.setImageDrawable(null);
                    typeProgressBar.setVisibility(View.GONE);
                }
                if (resultCode == 1) {
                    typeList = resultData.getParcelableArrayList("13");
                    if (typeList != null && !typeList.isEmpty()) {
                        setupTypeDropDown(typeList);
                    }

                }
                break;
            // visit types
            case 11:
                if (visitProgressBar != null) {
                    visitProgressBar.setImageDrawable(null);
                    visitProgressBar.setVisibility(View.GONE);
                }
                // Unlike the type list, a failed visit load shows a toast.
                if (resultCode == 1) {
                    visitList = resultData.getParcelableArrayList("13");
                    if (visitList != null) {
                        setupVisitDropDown(visitList);
                    }
                } else {
                    L.toastSom(ActivityRecordCreate.this);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The address picker opens only when the first requested permission was granted; a denial
        // leaves the screen as it was.
        if (requestCode == 121) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAddressPicker();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null lists are written as they are; onCreate reads them back under the same keys "S" and
        // "1".
        outState.putParcelableArrayList("S", typeList);
        outState.putParcelableArrayList("1", visitList);
    }
}
