/*
 * Lets the user edit a profile received as a ModelProfile under intent extra "13": name, email,
 * gender, date of birth, address, picture and, for doctors, a type picked from a searchable list.
 * onCreate restores or parses the profile, builds the views, registers text, radio and click
 * listeners, then fills the fields, so listener flags must absorb the first programmatic changes.
 * Edits set hasChanges, emailChanged and hasNewImage. Submitting validates the form into the
 * model, uploads a new picture first if there is one, and then calls updateProfile. updateProfile
 * sends a changed email before the profile PUT, and a successful PUT notifies the static listeners
 * and finishes. Address data arrives from a picker activity or from the IntentGetAddress service
 * through onReceiveResult, and pendingAction tells permission results which action to retry.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterDropDown;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.extra.DialogInfo;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperLocation;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.ActivityAddressPicker;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyMultipartRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyHelper;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;
import tk.zalmelix.volley.main.VolleySingleton;
import tk.zalmelix.volley.model.ModelByPart;

/**
 * Implements ResultReceiverFromService.Receiver so the address lookup and type-list services
 * started here report back through onReceiveResult, keyed by the id given to each receiver.
 */
public class ActivityProfilePublicEdit extends AppCompatActivity implements ResultReceiverFromService.Receiver {

    /**
     * Multipart upload of the new picture, kept so cancelRequests and resetState can cancel it.
     */
    private VolleyMultipartRequest uploadRequest;
    private VolleyJsonObjectRequest profileRequest;
    /**
     * PUT request carrying the whole profile, built in updateProfile.
     */
    private VolleyNetworkRequest profileUpdateRequest;
    /**
     * PUT request carrying only the email, sent by updateEmail before the profile PUT whenever
     * emailChanged is set.
     */
    private VolleyJsonObjectRequest emailRequest;
    private CircularImageView profileImage;
    /**
     * Working copy of the profile: pickers and validateForm write into it, updateProfile reads the
     * request body from it, and it is saved under "S" on rotation.
     */
    private ModelProfile profile;
    /**
     * Picture awaiting upload, set by a camera or gallery result; its path is saved under "F" so a
     * recreated activity can still upload it.
     */
    private File imageFile;
    private UtilityClass utility;
    /**
     * Kept so onDestroy can stop the doctor-type list service.
     */
    private Intent utilityListIntent;
    private Intent addressIntent;
    /**
     * Replaced on each service start; the id passed to it (1 for address, 2 for the type list)
     * returns as resultCode in onReceiveResult.
     */
    private ResultReceiverFromService resultReceiver;
    private RecyclerView recyclerView;
    private EditText typeEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    /**
     * Set just before a picked item's title is written into typeEdit, so the watcher treats that
     * one change as a selection and does not filter or reopen the list.
     */
    private boolean dropDownSelecting;
    private NestedScrollView scrollView;
    /**
     * Holds the date of birth with a zero-based month; the code adds one whenever it formats or
     * posts the date.
     */
    private ModelDate dateOfBirth;
    private boolean skipInitialEmailEvent = true;
    private boolean skipInitialNameEvent = true;
    /**
     * When true, updateProfile sends the email request first and only builds the profile PUT on
     * the pass after that succeeds.
     */
    private boolean emailChanged;
    /**
     * Decides whether back press asks to save; cleared only after a successful profile PUT.
     */
    private boolean hasChanges;
    /**
     * Makes submit upload the picture before the profile update, and is passed to each listener so
     * the caller knows the picture changed.
     */
    private boolean hasNewImage;
    /**
     * onReceiveResult only handles service results while this is true; onResume sets it and
     * resetState clears it.
     */
    private boolean resumed;
    /**
     * Records the action that asked for a permission (0 camera, 1 gallery, 3 map picker) so
     * onRequestPermissionsResult can run it again after a grant.
     */
    private int pendingAction;
    /**
     * Static, so each listener outlives the activity that set it and is reused by the next
     * instance; all three are called after a successful profile PUT.
     */
    private static InterfaceParentHelpers.InterfaceProfile profileListener;
    private static InterfaceParentHelpers.InterfaceProfile myAccountListener;
    private static InterfaceParentHelpers.InterfaceProfile navigationListener;// this is for navigation listener

    /**
     * Stops whichever services were started and cancels the profile requests; runs from onDestroy
     * so late replies do not touch a destroyed activity.
     */
    private void cancelRequests() {
        if (utilityListIntent != null) {
            stopService(utilityListIntent);
        }
        if (addressIntent != null) {
            stopService(addressIntent);
        }
        VolleyCancel.closeDefaultObject(profileUpdateRequest);
        VolleyCancel.closeDefaultObject(profileRequest);
        if (uploadRequest != null)
            uploadRequest.cancel();
    }

    /**
     * Copies a picked or looked-up address into the address fields and the profile; an address
     * with a null street is ignored entirely.
     */
    private void fillAddress(final ModelAddress modelAddress) {
        // get address edit text and fill it
        if (modelAddress != null && modelAddress.getStreet() != null) {
            addressEdit.setText(modelAddress.getStreet());

            EditText cityEdit = findViewById(R.id.id_text_city);
            EditText stateEdit = findViewById(R.id.id_text_state);
            EditText countryEdit = findViewById(R.id.id_text_country);
            EditText pinEdit = findViewById(R.id.id_text_pincode);

            cityEdit.setText(modelAddress.getCity());
            stateEdit.setText(modelAddress.getState());
            countryEdit.setText(modelAddress.getCountry());
            pinEdit.setText(modelAddress.getPinCode());

            // set address details
            if (profile.getModelAddress() != null) {
                // Carries the existing address id into the new model so updateProfile posts it as
                // addressId.
                modelAddress.setId(profile.getModelAddress().getId());
            }

            profile.setModelAddress(modelAddress);
        }
    }

    /**
     * Registers the click handlers: the map button opens the picker activity, while the
     * current-location button and the address icon resolve the device location through the address
     * service.
     */
    private void setClickListeners() {

        // picker
        findViewById(R.id.id_button_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressPicker(false);
            }
        });
        findViewById(R.id.id_button_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the current-location button as active before the lookup starts.
                findViewById(R.id.id_button_current).setSelected(true);
                openAddressPicker(true);
            }
        });
        findViewById(R.id.id_image_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressPicker(true);
            }
        });

        // info click
        findViewById(R.id.id_image_arrow_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInfo(v);
            }
        });

        // image edit
        findViewById(R.id.id_image_arrow_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImageEdit(v);

            }
        });

        // date picker
        findViewById(R.id.id_image_arrow_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDatePicker(v);
            }
        });

        // type picker
        findViewById(R.id.id_image_arrow_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickType(v);
            }
        });
    }

    // this is for setting up drop down
    private void setupTypeDropDown(final ArrayList<ModelMyDropDown> dropDownList) {
        // The adapter callback stores the chosen type in the profile, writes its title into the
        // field, hides the list and marks the form changed.
        final RecyclerAdapterDropDown adapterDropDowns = new RecyclerAdapterDropDown(dropDownList, new InterfaceParentHelpers.InterfaceDropDown() {
            @Override
            public void getData(ModelMyDropDown modelMyDropDown) {
                profile.setModelMyDoctorType(modelMyDropDown);
                // Must be set before the setText below, because setText calls onTextChanged at
                // once; the watcher then takes its else branch, restores the full list and hides
                // the clear controls.
                dropDownSelecting = true;
                typeEdit.setText(modelMyDropDown.getTitle());
                utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down));
                hasChanges = true;
            }
        });

        // this is for searching
        ArrayList<ModelMyDropDown> searchedItems = new ArrayList<>();

        // this is for the previous selected value
        if (profile.getModelMyDoctorType() != null) {
            // Marks the saved type in the adapter; the setText below runs before the watcher is
            // added, so it does not filter the list.
            adapterDropDowns.setSelectedItem(profile.getModelMyDoctorType().getTitle());
            typeEdit.setText(profile.getModelMyDoctorType().getTitle());
        }

        // adding listener to the edit text
        typeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text filters by case-insensitive substring, e.g. typing "CA" keeps every
                // title whose lowercase form contains "ca"; empty text or a selection restores the
                // full list instead.
                if (!TextUtils.isEmpty(s) && !dropDownSelecting) {
                    findViewById(R.id.id_image_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_text_clear).setVisibility(View.VISIBLE);
                    utility.showDropDownRecycler(findViewById(R.id.id_linear_drop_down));
                    searchedItems.clear();
                    for (ModelMyDropDown item : dropDownList) {
                        if (item.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                            searchedItems.add(item);
                        }
                    }
                    adapterDropDowns.setDataChanged(searchedItems);
                } else {
                    adapterDropDowns.setDataChanged(dropDownList); // drop down item
                    findViewById(R.id.id_image_clear).setVisibility(View.GONE);
                    findViewById(R.id.id_text_clear).setVisibility(View.GONE);
                }
                // Cleared after every change so only the single change caused by a selection is
                // exempt from filtering.
                dropDownSelecting = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // recyclerView is only assigned for doctor profiles, and this method is only reached from
        // the list service that onCreate starts for doctors.
        recyclerView.setAdapter(adapterDropDowns);
    }

    /**
     * Looks up the views and registers the change-tracking watchers; it must run before
     * populateFields so the watchers see, and skip, the initial values.
     */
    private void initViews() {

        scrollView = findViewById(R.id.id_scroll_view);

        findViewById(R.id.id_linear_address_details).setVisibility(View.VISIBLE);

        typeEdit = findViewById(R.id.id_edit_type);
        final EditText nameEdit = findViewById(R.id.id_edit_name);
        profileImage = findViewById(R.id.id_image);
        addressEdit = findViewById(R.id.id_edit_address);

        // The type section and its recycler are only set up for doctor profiles.
        if (profile.isDoctor()) {
            recyclerView = utility.setRecyclerViewById(R.id.id_recycler_view_types);
            findViewById(R.id.id_linear_type).setVisibility(View.VISIBLE);
        }

        // setting icon for address view
        AppCompatImageView imageView = findViewById(R.id.id_image_address);
        imageView.setImageResource(R.drawable.icon_vd_address);

        // clearing edit text add click listener
        findViewById(R.id.id_image_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickClear(v);
            }
        });

        emailEdit = findViewById(R.id.id_edit_email);

        // text watchers for tracking changes
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a name on file, the first change is the setText from populateFields and is
                // skipped; with no name, every change counts as an edit.
                if (profile.getName() != null) {
                    if (skipInitialNameEvent)
                        skipInitialNameEvent = false;
                    else
                        hasChanges = true;
                } else hasChanges = true;

                // Clears any error highlight on the name field as soon as it is edited.
                nameEdit.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (profile.getEmail() != null) {
                    // When the profile already has an email, the first text change seen after
                    // registration is skipped. Later changes mark the form as changed, and the
                    // email while it differs from the one on file, which the server has accepted
                    // (text restored after a turn does not).
                    if (skipInitialEmailEvent)
                        skipInitialEmailEvent = false;
                    else {
                        hasChanges = true;
                        emailChanged = !s.toString().equals(ClassSharedPreference.getInstance().getUserEmail());
                    }
                } else {
                    hasChanges = true;
                    // With no email on file, any text in the field counts as a new email to send.
                    emailChanged = true;
                }

                // Clears the error highlight that updateEmail sets when the server rejects an
                // email.
                emailEdit.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setting previous value if present, after the watcher, which skips this first change
        if (profile.getEmail() != null) {
            emailEdit.setText(profile.getEmail());
        }
    }

    /**
     * Reads the chosen image, saves it as a new app file and passes that file to
     * ActivityCustomCamera under request 121, so its result is handled like a camera capture.
     */
    private void handleGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        if (selectedImageUri != null) {
            try {
                InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                imageFile = StoragePath.createFileNameForImage(this);
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                new HelperFileFormat().saveImageIntoMemo(bitmap, imageFile);
                Intent intent = new Intent(this, ActivityCustomCamera.class)
                        .putExtra("14", 1)
                        .putExtra("15", imageFile.getAbsolutePath());
                // Extras "14" and "15" carry a mode value and the saved file path to the camera
                // activity; its result returns the path under "15".
                startActivityForResult(intent, 121);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps the three radio buttons to gender codes 1, 2 and 3 in the profile; every check marks
     * the form changed, including the one from populateFields, which that method undoes.
     */
    private void setupGenderListener() {
        RadioGroup radioGroup = findViewById(R.id.id_radio_group_gender);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hasChanges = true;
                switch (checkedId) {
                    case R.id.id_radio_button_male:
                        profile.setGender(1);
                        break;
                    case R.id.id_radio_button_female:
                        profile.setGender(2);
                        break;
                    case R.id.id_radio_button_other:
                        profile.setGender(3);
                        break;
                }
            }
        });
    }

    private void setupActionBar() {
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_change_profile, this);
    }

    /**
     * Writes the profile's stored values into the fields; the setText calls fire the watchers from
     * initViews, which skip these first changes.
     */
    private void populateFields() {
        final EditText nameEdit = findViewById(R.id.id_edit_name);

        final EditText cityEdit = findViewById(R.id.id_text_city);
        final EditText stateEdit = findViewById(R.id.id_text_state);
        final EditText countryEdit = findViewById(R.id.id_text_country);
        final EditText pinEdit = findViewById(R.id.id_text_pincode);

        nameEdit.setText(profile.getName());
        RadioButton radioButton;
        // Any gender other than 1 or 2 checks the "other" button, and the gender listener then
        // stores 3 in the profile.
        if (profile.getGender() == 1)
            radioButton = findViewById(R.id.id_radio_button_male);
        else if (profile.getGender() == 2)
            radioButton = findViewById(R.id.id_radio_button_female);
        else radioButton = findViewById(R.id.id_radio_button_other);

        // The gender listener also fires on this programmatic check, so the change flag is kept.
        boolean changed = hasChanges;
        radioButton.setChecked(true);
        hasChanges = changed;

        ModelAddress modelAddress = profile.getModelAddress();

        // Requires the profile to carry an address object; the address fields are filled only when
        // it has a street.
        if (modelAddress.getStreet() != null) {
            addressEdit.setText(modelAddress.getStreet());
            cityEdit.setText(modelAddress.getCity());
            stateEdit.setText(modelAddress.getState());
            countryEdit.setText(modelAddress.getCountry());
            pinEdit.setText(modelAddress.getPinCode());
        }

        // Shows the date of birth only when the profile has one.
        if (profile.getDob() != null) {
            TextView dateTextView = findViewById(R.id.id_text_date);
            dateTextView.setText(getString(R.string.string_date_of_birth) + " : " + HelperTime.getInstance().getDateInFormat(profile.getDob()));
        }
    }

    /**
     * Launches the camera only when both permission checks pass; the second is made only if the
     * first passes, and a later grant under code 126, or under 130 with pendingAction 0, calls
     * this again.
     */
    private void openCamera() {
        pendingAction = 0; // camera

        if (UtilityCheckPermission.checkPermission(this, 126) &&
                UtilityCheckPermission.checkPermission(this, 130)) {
            AnalyticsFirebase.getInstance(this).callHardware("Camera");
            Intent intent = new Intent(ActivityProfilePublicEdit.this, ActivityCustomCamera.class);
            startActivityForResult(intent, 121);
        }
    }

    /**
     * The picker returns coordinates, which are wrapped in a ModelAddress and sent to the address
     * service for lookup.
     */
    private void openLocationPicker() {
        new HelperLocation().startPicker(ActivityProfilePublicEdit.this,
                (lat, lng) -> fetchAddressFromLocation(new ModelAddress(lat.doubleValue(), lng.doubleValue())));
    }

    /**
     * Opens a system content chooser for images under request 120 once the check for code 130
     * passes; a later grant with pendingAction 1 calls this again.
     */
    private void openGallery() {
        pendingAction = 1; // gallery
        if (UtilityCheckPermission.checkPermission(ActivityProfilePublicEdit.this, 130)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), 120);
            AnalyticsFirebase.getInstance(this).callHardware("SinglePicker");
        }
    }

    /**
     * isAuto chooses between resolving the device location and opening the map picker; only the
     * map picker records pendingAction, and the progress dialog shown here is closed by
     * onActivityResult or onReceiveResult.
     */
    private void openAddressPicker(boolean isAuto) {

        if (!isAuto) pendingAction = 3; // map picker

        // Permission code 121 is separate from request code 121 used for camera results;
        // permission and activity results arrive through different callbacks.
        if (UtilityCheckPermission.checkPermission(ActivityProfilePublicEdit.this, 121)) {
            utility.showProgressDialog();
            if (isAuto) {
                openLocationPicker();
            } else startAddressPicker();
        }
    }

    /**
     * Passes the current address under "13" so the picker starts from it; the chosen address
     * returns under "13" with request 123.
     */
    private void startAddressPicker() {
        // sending the current address to the picker activity
        Intent addressPickerIntent = new Intent(ActivityProfilePublicEdit.this, ActivityAddressPicker.class)
                .putExtra("13", profile.getModelAddress());
        startActivityForResult(addressPickerIntent, 123);
    }

    /**
     * Starts the address service with coordinates under "13" and a receiver with id 1, whose
     * result onReceiveResult hands to fillAddress.
     */
    private void fetchAddressFromLocation(ModelAddress modelAddress) {
        utility.showProgressDialog();
        resultReceiver = new ResultReceiverFromService(new Handler(), this, 1);
        addressIntent = new Intent(Intent.ACTION_SYNC, null, this, IntentGetAddress.class)
                .putExtra("13", modelAddress)
                .putExtra("RECEIVER", resultReceiver);
        startService(addressIntent);
    }

    /**
     * Starts the list service with a receiver with id 2 and extra "14" set to 9; the returned list
     * becomes the type drop-down.
     */
    private void fetchUtilityList() {
        utility.startProgressBarById(R.id.id_progress_bar_recycler);
        resultReceiver = new ResultReceiverFromService(new Handler(), this, 2);
        utilityListIntent = new Intent(Intent.ACTION_SYNC, null, this, ServiceUtilityList.class)
                .putExtra("14", 9)
                .putExtra("RECEIVER", resultReceiver);
        startService(utilityListIntent);
    }

    /**
     * Uploads imageFile as the "image" part; it requires imageFile to be set by a camera or
     * gallery result, and on success continues into updateProfile with the new file name.
     */
    private void uploadProfilePicture() {
        utility.showProgressDialog();
        Map<String, ModelByPart> params = new HashMap<>();

        String fileName = imageFile.getName();
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageFile.getAbsolutePath());

        // compress the image to 90 quality
        VolleyValues.getInstance().setImageCompressValue(90);

        // Decodes the saved file to a bitmap and converts it to bytes, with its name and
        // extension, for the multipart body.
        params.put("image", new ModelByPart(fileName, VolleyHelper.getFileDataFromBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath())), extension)); // for image

        uploadRequest = new VolleyMultipartRequest("https://api.app.example/user/api/uploadprofilepic", params, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyValues.getInstance().setImageCompressValue(100);
                utility.closeProgressDialog();
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);

                        // A status of 4 with a filename stores the new name in preferences and the
                        // profile, so the following PUT sends it; other statuses show the server
                        // message or a default error.
                        if (dataCheck(object, "status")) {
                            if (object.getInt("status") == 4) {
                                if (dataCheck(object, "filename")) {
                                    ClassSharedPreference.getInstance().setProfilePic(object.getString("filename"));
                                    profile.setProfilePic(object.getString("filename"));
                                    updateProfile();
                                }
                                // Clears the Volley cache after a status of 4, even when no
                                // filename came back.
                                VolleySingleton.getInstance().clearCache();
                            } else if (dataCheck(object, "message")) {
                                MySnackBar.showSnackBarForMessage(ActivityProfilePublicEdit.this, object.getString("message"));
                            } else {
                                MySnackBar.showSnackBarForMessage(ActivityProfilePublicEdit.this, R.string.string_message_error_picture_no_uploaded);
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
                utility.closeProgressDialog();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int networkResponse, String errorMessage) {
                VolleyValues.getInstance().setImageCompressValue(100);
                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityProfilePublicEdit.this, networkResponse, errorMessage, profileRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        // The retry offered by the error snack bar runs the whole upload again.
                        uploadProfilePicture();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(uploadRequest);
    }

    /**
     * Runs in two passes when the email changed: the first sends updateEmail, whose success clears
     * emailChanged and calls this again to build and send the profile PUT.
     */
    private void updateProfile() {
        utility.showProgressDialog();

        if (emailChanged)
            updateEmail();
        else {
            JSONObject object = new JSONObject();
            try {
                // creating address object
                ModelAddress modelAddress = profile.getModelAddress();
                JSONObject addressObject = new JSONObject();
                addressObject.put("streetName", modelAddress.getStreet());
                addressObject.put("latitude", modelAddress.getLat());
                addressObject.put("city", modelAddress.getCity());
                addressObject.put("state", modelAddress.getState());
                addressObject.put("country", modelAddress.getCountry());
                addressObject.put("longitude", modelAddress.getLng());
                // Sending the id from fillAddress lets the server match the existing address
                // record.
                addressObject.put("addressId", modelAddress.getId());
                // The house field is always sent as an empty string.
                addressObject.put("house", "");
                addressObject.put("pincode", modelAddress.getPinCode());

                // the address object to main object
                object.put("address", addressObject);

                // adding doctor type if one is selected
                if (profile.getModelMyDoctorType() != null) {
                    object.put("isDoctor", true);
                    object.put("doctorType", profile.getModelMyDoctorType().getValue());
                } else {
                    object.put("isDoctor", false);
                }
                // adding the profile picture
                object.put("profilePic", profile.getProfilePic());
                object.put("name", profile.getName());
                // Adds one to the zero-based month, e.g. a stored month of 6 is posted as 7.
                object.put("dob", HelperTime.getInstance().getDateToPost(dateOfBirth.getDate(), dateOfBirth.getMonth() + 1, dateOfBirth.getYear()));
                object.put("gender", profile.getGender());
            } catch (JSONException ignored) {
            }
            profileUpdateRequest = new VolleyNetworkRequest(Request.Method.PUT, "https://api.app.example/user/api/putuserupdateprofile", object.toString(), new VolleyResponse.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    // On an accepted code the profile service is restarted, all bound listeners
                    // get the new profile, preferences are updated and the activity closes.
                    if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                        startService(new Intent(ActivityProfilePublicEdit.this, ServiceProfile.class));
                        MySnackBar.showSnackBarForMessage(ActivityProfilePublicEdit.this, getString(R.string.string_snack_bar_success));

                        // updating the call backs at the activity where the user has called
                        if (profileListener != null) {
                            profileListener.getProfileResponse(profile, hasNewImage);
                        }

                        if (myAccountListener != null){
                            myAccountListener.getProfileResponse(profile, hasNewImage);
                        }

                        // this is to reflect the change on navigation UI
                        if (navigationListener != null){
                            navigationListener.getProfileResponse(profile, hasNewImage);
                        }

                        // nothing left to save
                        hasChanges = false;
                        ClassSharedPreference.getInstance().setUserDetails(profile);
                        finish();
                    } else {
                        MySnackBar.showSnackBarForMessage(ActivityProfilePublicEdit.this, R.string.connection_something_went_wrong);
                    }
                    utility.closeProgressDialog();
                }
            }, new VolleyResponse.ErrorListener() {
                @Override
                public void onErrorResponse(int networkResponse, String errorMessage) {
                    UtilityVolley.setVolleyErrorSnack(ActivityProfilePublicEdit.this, networkResponse, errorMessage, profileRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                        @Override
                        public void restartCall() {
                            // The retry runs updateProfile again, which rechecks emailChanged
                            // first.
                            updateProfile();
                        }
                    });
                    utility.closeProgressDialog();
                }
            });
            VolleyNeeds.getInstance().setVolleyExtraCalls(profileUpdateRequest);
        }
    }

    /**
     * Sends profile's email, already copied from the field by validateForm; on success the profile
     * is marked unverified and updateProfile continues with the profile PUT.
     */
    private void updateEmail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", profile.getEmail());
        } catch (JSONException ignored) {
        }

        emailRequest = new VolleyJsonObjectRequest(Request.Method.PUT, "https://api.app.example/user/api/putuseremail", jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a present, true status counts as accepted; otherwise the field is
                    // highlighted and the server message shown.
                    if (dataCheck(response, "status") && response.getBoolean("status")) {
                        emailChanged = false;
                        profile.setVerified(false);
                        updateProfile();
                    } else {
                        emailEdit.setSelected(true);
                        utility.closeProgressDialog();
                        MySnackBar.showSnackBarForMessage(ActivityProfilePublicEdit.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.closeProgressDialog();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int networkResponse, String errorMessage) {
                UtilityVolley.setVolleyErrorSnack(ActivityProfilePublicEdit.this, networkResponse, errorMessage, profileRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        updateEmail();
                    }
                });
                utility.closeProgressDialog();
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(emailRequest);
    }

    /**
     * Checks name, then email, then address, stopping at the first failure, and copies accepted
     * values into profile as it goes, so an address failure leaves a new email already stored.
     */
    private boolean validateForm() {
        EditText nameEdit = findViewById(R.id.id_edit_name);

        EditText cityEdit = findViewById(R.id.id_text_city);
        EditText stateEdit = findViewById(R.id.id_text_state);
        EditText countryEdit = findViewById(R.id.id_text_country);
        EditText pinEdit = findViewById(R.id.id_text_pincode);


        // The name must pass the empty check and the length check with 2; a failure scrolls to the
        // top where the field sits.
        if (utility.checkEditTextEmpty(nameEdit) || utility.checkEditTextMinLength(nameEdit, 2)) {
            scrollView.fullScroll(View.FOCUS_UP);
            return false;
        }

        // this is for email validation
        if (!TextUtils.isEmpty(emailEdit.getText())) {
            // A non-empty email must pass the format check and the length check with 2 before it
            // is copied into the profile.
            if (utility.checkEmailEditTextEmpty(null, emailEdit) || utility.checkEditTextMinLength(emailEdit, 2)) {
                scrollView.fullScroll(View.FOCUS_UP);
                return false;
            }else {
                profile.setEmail(emailEdit.getText().toString()); // if correct adding it
            }
        } else {
            // an empty field keeps the e-mail on file and sends none
            profile.setEmail(ClassSharedPreference.getInstance().getUserEmail());
            emailChanged = false;
        }

        // address validation
        if (!TextUtils.isEmpty(addressEdit.getText())) {
            if (utility.checkEditTextMinLength(addressEdit, 6)) {
                findViewById(R.id.id_linear_address).setSelected(true); // marking the address field as invalid
                return false;
            } else {
                findViewById(R.id.id_linear_address).setSelected(false);

                if (utility.checkEditTextEmpty(cityEdit) || utility.checkEditTextMinLength(cityEdit, 4)) {
                    return false;
                }

                if (utility.checkEditTextEmpty(countryEdit) || utility.checkEditTextMinLength(countryEdit, 3)) {
                    return false;
                }
            }
        }

        // Creates an address object when none exists so the setters below have a target.
        if (profile.getModelAddress() == null) {
           profile.setModelAddress(new ModelAddress());
        }

        // adding values to the model
        profile.setName(String.valueOf(nameEdit.getText())); // name

        // An empty state is sent as "NA" and an empty pin code as "12345".
        if (stateEdit.getText().toString().equals("")) {
            profile.getModelAddress().setState("NA");
        } else profile.getModelAddress().setState(stateEdit.getText().toString());

        if (pinEdit.getText().toString().equals("")) {
            profile.getModelAddress().setPinCode("12345");
        } else profile.getModelAddress().setPinCode(pinEdit.getText().toString());

        profile.getModelAddress().setStreet(addressEdit.getText().toString().trim()); // street
        profile.getModelAddress().setCity(cityEdit.getText().toString().trim()); // city
        profile.getModelAddress().setCountry(countryEdit.getText().toString().trim()); // country

        return true;
    }

    // listener notified after a successful profile update
    public static void bindListener(InterfaceParentHelpers.InterfaceProfile updateProfile) {
        profileListener = updateProfile;
    }

    // listener for the my account screen
    public static void bindListenerMyAccount(InterfaceParentHelpers.InterfaceProfile updateProfile) {
        myAccountListener = updateProfile;
    }

    // listener for the navigation view
    public static void bindListenerNavigation(InterfaceParentHelpers.InterfaceProfile profile) {
        navigationListener = profile;
    }

    /**
     * True only when the object is non-null and holds the key with a non-null JSON value.
     */
    private boolean dataCheck(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * Drops the working data and cancels the requests before leaving without saving; clearing
     * resumed makes onReceiveResult ignore any late service result.
     */
    private void resetState() {
        resumed = false;
        profile = null;
        dateOfBirth = null;
        VolleyCancel.closeDefaultObject(emailRequest);
        VolleyCancel.closeDefaultObject(profileRequest);
        VolleyCancel.closeDefaultObject(profileUpdateRequest);
        VolleyCancel.closeDefaultObject(uploadRequest);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(event);
    }

    /**
     * ========================= activity events ========================================
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closed first for every result, since the address picker path opens the dialog before
        // starting its activity.
        utility.closeProgressDialog();
        if (resultCode != RESULT_OK || data == null)
            return;

        switch (requestCode) {
            // Camera and gallery images both return here with a file path under "15", which is
            // shown in the profile image and queued for upload.
            case 121:
                String filePath = data.getStringExtra("15");
                if (filePath != null) {
                    imageFile = new File(filePath);
                    DownloadImage.downloadProfile(ActivityProfilePublicEdit.this, imageFile.getAbsolutePath(), profileImage);
                    hasNewImage = true; // setting return value
                    hasChanges = true;
                }
                break;
            case 120:
                handleGalleryResult(data);
                break;
            // The map picker returns the chosen address under "13".
            case 123:
                fillAddress((ModelAddress) data.getParcelableExtra("13"));
                break;
            // The calendar returns a ModelDate under "data"; the profile stores it in the standard
            // format, with the month shifted from zero-based.
            case InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER:
                dateOfBirth = data.getParcelableExtra("data"); // extracting the date object
                if (dateOfBirth != null) {
                    TextView dateTextView = findViewById(R.id.id_text_date);
                    String formatted = HelperTime.getInstance().getDateInFormat(dateOfBirth.getDate(), dateOfBirth.getMonth() + 1, dateOfBirth.getYear());
                    dateTextView.setText(getString(R.string.string_date_of_birth) + " : " + formatted);
                    profile.setDob(HelperTime.getInstance().getDateInStandard(dateOfBirth.getYear(), dateOfBirth.getMonth() + 1, dateOfBirth.getDate()));
                    hasChanges = true;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (hasChanges) {
            new CustomAlertDialog(this)
                    .setMessage(getString(R.string.string_dialog_title_do_you_want))
                    .setPositiveButton(R.string.string_button_name_save, new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            // Save runs the same checks and order as submit, uploading the picture
                            // first when there is a new one.
                            dialog.dismiss();
                            if (!validateForm())
                                return;
                            if (hasNewImage)
                                uploadProfilePicture();
                            else updateProfile();
                        }
                    }).setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomAlertDialog dialog) {
                    dialog.dismiss();
                    resetState();
                    finish();
                }
            }).show();
        } else {
            resetState();
            super.onBackPressed();
        }
    }

    /**
     * ========================= click listeners of activity =============================
     */

    public void onClickClear(View view) {
        typeEdit.setText("");
    }

    // click listeners for date picker
    public void onClickDatePicker(View view) {
        // starting the date picker activity

        Intent dateIntent = new Intent(this, ActivityCalenderSingle.class);
        dateIntent.putExtra("d", dateOfBirth.getDate());
        dateIntent.putExtra("m", dateOfBirth.getMonth());
        dateIntent.putExtra("y", dateOfBirth.getYear());
        dateIntent.putExtra("t", getString(R.string.string_activity_name_dob));

        // setting max year, so minimum age would be 4 year
        dateIntent.putExtra("maxY", HelperTime.getInstance().getCurrentYear() - 4);

        startActivityForResult(dateIntent, InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER);
    }

    /**
     * Opens the same camera or gallery chooser as the edit arrow.
     */
    public void onClickImage(View view) {
        setPickChooser();
    }

    public void onClickImageEdit(View view) {
        setPickChooser();
    }

    /**
     * Shows one info text when no picture is set (null or empty name) and another when there is
     * one.
     */
    public void onClickInfo(View view) {
        if (profile.getProfilePic() == null || profile.getProfilePic().equals(""))
            new DialogInfo().startDialogInfo("Profile Picture", getString(R.string.string_info_profile_pic), this);
        else
            new DialogInfo().startDialogInfo("Profile Picture", getString(R.string.string_info_profile_pic_change), this);


    }

    // click for submitting the values
    public void onClickSubmit(View v) {
        if (validateForm()) {
            // a new image is uploaded first, the profile is updated on its response
            if (hasNewImage) {
                uploadProfilePicture(); // upload request
            } else {
                updateProfile();
            }
        }
    }

    /**
     * Toggles the type list, using the field's selected state to remember whether it is open.
     */
    public void onClickType(View view) {
        if (typeEdit.isSelected()) {
            typeEdit.setSelected(false);
            utility.hideDropDownRecycler(findViewById(R.id.id_linear_drop_down));
        } else {
            typeEdit.setSelected(true);
            utility.showDropDownRecycler(findViewById(R.id.id_linear_drop_down));
        }
    }

    /**
     * ========================= activity life cycle ==================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting object from intent
        profile = getIntent().getParcelableExtra("13");

        if (profile == null) {
            finish();
            return;
        }

        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityProfilePublicEdit.class.getSimpleName());

        setContentView(R.layout.main_activity_profile_public_edit);


        //checking the saved state
        if (savedInstanceState != null) {

            // hasChanges, emailChanged and the skip flags are not saved, so after recreation they
            // start from their defaults.
            dateOfBirth = savedInstanceState.getParcelable("1");
            profile = savedInstanceState.getParcelable("S");
            hasNewImage = savedInstanceState.getBoolean("N");
            String imagePath = savedInstanceState.getString("F");
            if (imagePath != null)
                imageFile = new File(imagePath);

        } else {

            profile = getIntent().getParcelableExtra("13");

            dateOfBirth = new ModelDate();
            // Parses a dob shaped like "1990-07-15" by position: year 1990, month 07 minus one
            // gives 6, day 15; a fresh start requires the profile to have a dob.
            dateOfBirth.setYear(Integer.parseInt(profile.getDob().substring(0, 4)));
            dateOfBirth.setMonth(Integer.parseInt(profile.getDob().substring(5, 7)) - 1);
            dateOfBirth.setDate(Integer.parseInt(profile.getDob().substring(8, 10)));
        }

        // initializing utility
        utility = new UtilityClass(this);

        // setting action bar
        setupActionBar();

        initViews();
        setClickListeners();

        // this is for gender selection
        setupGenderListener();


        // this is to load the drop down list
        if (profile.isDoctor())
            fetchUtilityList();

        // Loads the stored picture before the fields are filled; a new local image replaces it
        // when a camera result arrives.
        DownloadImage.downloadProfilePic(this,profile.getProfilePic(),profileImage);

        // populating fields with data
        populateFields();
    }

    @Override
    protected void onDestroy() {
        cancelRequests();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes directly, without the unsaved-changes dialog.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveResult(int resultCode, int resultType, Bundle resultData) {
        utility.closeProgressDialog();
        if (resumed) {
            switch (resultCode) {
                case 2:
                    utility.closeProgressBar();
                    if (resultType == 1) {
                        ArrayList<ModelMyDropDown> myDoctorTypes = resultData.getParcelableArrayList("13");
                        if (myDoctorTypes != null) {
                            setupTypeDropDown(myDoctorTypes);
                        }
                    }
                    break;
                case 1:
                    if (resultType == 1) {
                        fillAddress((ModelAddress) resultData.getParcelable("13"));
                    } else {
                        L.toast(this, "Address not found", Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 130:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 1)
                        openGallery();
                    else if (pendingAction == 0)
                        openCamera();
                } else PermissionMessageDialog.startPermissionMessageDialog(this);
                break;
            case 126:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else PermissionMessageDialog.startPermissionMessageDialog(this);
                break;

            case 121:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 3) openAddressPicker(false);
                    else openAddressPicker(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("S", profile);
        outState.putParcelable("1", dateOfBirth);
        outState.putBoolean("N", hasNewImage);
        if (imageFile != null)
            outState.putString("F", imageFile.getAbsolutePath());
    }

    /**
     * Item 0 opens the camera and item 1 the gallery, each recording pendingAction before its
     * permission checks.
     */
    public void setPickChooser() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_dialog_capture)
                .setItems(new CharSequence[]{
                        getString(R.string.string_icon_desc_camera),
                        getString(R.string.string_icon_desc_gallery)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                }).show();
    }
}
