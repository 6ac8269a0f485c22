/*
 * Runs the third registration step, where the user enters a name, date of birth, gender, an
 * optional doctor type and referral code, and an optional profile picture, then posts the profile
 * and stores the returned tokens. onCreate creates the ModelRegistration that every listener
 * writes into, and onViewCreated wires the views and starts a background service whose doctor-type
 * list comes back through onReceiveResult. A picked or captured picture is uploaded as soon as it
 * returns under request 121, apart from the final submit. The flags pictureSelected,
 * pictureUploaded, uploadPending and submitRequested link the two requests: a submit made while an
 * upload is in flight only shows the dialog, and a later successful upload calls
 * submitRegistration again to send the profile.
 */
package ai.alleno.ui.launch.others.reg.frag;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterDropDown;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelRegistration;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.extra.DialogInfo;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.PermissionMessageDialog;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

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
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyHelper;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.main.VolleySingleton;
import tk.zalmelix.volley.model.ModelByPart;

public class FragRegistrationThree extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, ResultReceiverFromService.Receiver {
    /**
     * Static, so every instance shares it and each getInstance call replaces it; an instance
     * recreated without getInstance still sees the last listener set.
     */
    private static InterfaceParentHelpers.InterfaceRegistration registrationListener;
    private View rootView;


    private EditText typeEdit;
    private ModelRegistration registrationModel;
    private EditText referralEdit;
    private CustomTextView dobText;
    private CircularImageView profileImage;
    /**
     * Set only by a status-4 upload reply; reset to false at the start of every upload.
     */
    private boolean pictureUploaded;
    /**
     * True once a picture has come back under request 121 with a path; a cancelled 121 result sets
     * it back to false so submit goes out without a picture.
     */
    private boolean pictureSelected;
    private File imageFile;
    private RecyclerView typesRecycler;
    /**
     * Set by the submit button after validation passes; handleUploadResponse checks it to decide
     * whether a finished upload should go on to post the registration.
     */
    private boolean submitRequested;
    private VolleyJsonObjectRequest jsonRequest;
    private VolleyMultipartRequest uploadRequest;
    private UtilityClass utilityHelper;
    private Intent syncIntent;
    private boolean dobSelected;
    private boolean doctorTypeSelected;
    /**
     * 0 for camera, 1 for gallery; onRequestPermissionsResult reads it after a grant for request
     * 130 to reopen the same source.
     */
    private int pickType;
    /**
     * False while an upload is in flight or has succeeded, true after it failed;
     * submitRegistration retries the upload only when this is true.
     */
    private boolean uploadPending;


    private void initViews() {
        // Letting the scroll view take focus before its children keeps a text field from grabbing
        // focus as soon as the layout appears.
        final NestedScrollView nestedScrollView = rootView.findViewById(R.id.id_scroll_view);
        nestedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        nestedScrollView.setFocusableInTouchMode(true);

        referralEdit = rootView.findViewById(R.id.id_edit_referral);
        // The recycler is looked up through utilityHelper, so onViewCreated must create
        // utilityHelper before calling this method.
        typesRecycler = utilityHelper.setRecyclerViewById(R.id.id_recycler_view_types);
        dobText = rootView.findViewById(R.id.id_text_dob);
        dobText.setOnClickListener(this);
        typeEdit = rootView.findViewById(R.id.id_edit_type);


        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);
        profileImage = rootView.findViewById(R.id.id_image);
        profileImage.setImageResource(R.drawable.image_vd_user_default);
        profileImage.setOnClickListener(this);
        rootView.findViewById(R.id.id_image_arrow_edit).setOnClickListener(this);
        rootView.findViewById(R.id.id_edit_type).setOnClickListener(this);
        rootView.findViewById(R.id.id_image_arrow_type).setOnClickListener(this);
        rootView.findViewById(R.id.id_image_arrow_date).setOnClickListener(this);
        AppCompatImageView addressOpen = rootView.findViewById(R.id.id_image_address);
        addressOpen.setOnClickListener(this);
        ((CheckBox) rootView.findViewById(R.id.id_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rootView.findViewById(R.id.id_linear_doctor_type).setVisibility(View.VISIBLE);
                    registrationModel.setType(2);
                } else {
                    rootView.findViewById(R.id.id_linear_doctor_type).setVisibility(View.GONE);
                    registrationModel.setType(1);
                }
            }
        });

        rootView.findViewById(R.id.id_image_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogInfo().startDialogInfo("Profile Picture", getString(R.string.string_info_profile_pic), getContext());
            }
        });
        rootView.findViewById(R.id.id_image_clear).setOnClickListener(this);

        // The dialog is cancelable during submit, so dismissing it cancels whichever upload or
        // registration request is still held.
        utilityHelper.getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (uploadRequest != null) {
                    uploadRequest.cancel();
                }
                if (jsonRequest != null) {
                    jsonRequest.cancel();
                }
            }
        });
    }

    /**
     * A null Uri does nothing. Otherwise the chosen image is decoded, saved into a new app file
     * and handed to ActivityCustomCamera under request 121, so gallery picks return through the
     * same result branch as camera captures. Any exception is swallowed, and the picture state is
     * left unchanged.
     */
    private void handleGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        if (null != selectedImageUri) {
            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                imageFile = StoragePath.createFileNameForImage(getActivity());
                new HelperFileFormat().saveImageIntoMemo(BitmapFactory.decodeStream(inputStream), imageFile);
                startActivityForResult(new Intent(getActivity(), ActivityCustomCamera.class)
                        .putExtra("14", 1)
                        .putExtra("15", imageFile.getAbsolutePath()), 121);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only status 4 with a non-null filename counts as success: for example
     * {"status":4,"filename":"a.jpg"} stores "a.jpg" as the profile pic, clears the shared Volley
     * cache, sets the flags and posts the registration if submit was already tapped. Status 1 and
     * 2 show format and size messages, and any other status offers a retry of the upload.
     */
    private boolean handleUploadResponse(JSONObject response) {
        try {
            if (response != null && hasValue(response, "status")) {
                if (response.getInt("status") == 4 && hasValue(response, "filename")) {
                    registrationModel.setProfilePic(response.getString("filename"));
                    VolleySingleton.getInstance().clearCache();
                    pictureUploaded = true;
                    uploadPending = false;
                    if (submitRequested) {
                        submitRegistration();
                    }
                    return true;
                } else if (response.getInt("status") == 1) {
                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_picture_file_format);
                } else if (response.getInt("status") == 2) {
                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_picture_file_size);
                } else {
                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                            new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    uploadProfilePic();
                                }
                            });
                }
            }
        } catch (JSONException ignore) {
        }
        // Reached on every failure, including a null reply, a missing status or a JSON error. This
        // marks the upload as failed so the next submit uploads again instead of waiting.
        uploadPending = true;
        return false;
    }

    /**
     * Success needs status 1 and a token object that has both accessToken and refreshToken. The
     * details and the uhid (null when absent) are then saved, the profile service is started, the
     * session is created from the token and the parent is told to move past step 3. Every path
     * that does not return true, status 2 included, ends at the retry snackbar below.
     */
    private boolean handleRegistrationResponse(JSONObject response) {
        if (response != null) {
            try {
                if (hasValue(response, "status") && response.getInt("status") == 1) {//success
                    if (hasValue(response, "token")) {
                        JSONObject token = response.getJSONObject("token");
                        if (hasValue(token, "accessToken") && hasValue(token, "refreshToken")) {
                            // The referral-present check decides whether registration step 4 is
                            // logged to analytics.
                            if (registrationModel.getReferral() != null) {
                                AnalyticsFirebase.getInstance(getActivity()).callRegistrationsStep(4);
                            }
                            if (hasValue(response, "uhid")) {
                                ClassSharedPreference.getInstance().saveDetails(registrationModel, response.getString("uhid"));
                            } else {
                                ClassSharedPreference.getInstance().saveDetails(registrationModel, null);
                            }
                            getContext().startService(new Intent(getContext(), ServiceProfile.class));
                            if (registrationModel.getModelMyDoctorType() != null) {
                                AnalyticsFirebase.getInstance(getContext()).setUserGeneralType();
                                AnalyticsFirebase.getInstance(getActivity()).callRegistrationsType(registrationModel.getModelMyDoctorType().getTitle());
                            } else {
                                AnalyticsFirebase.getInstance(getContext()).setUserGeneralType();
                            }
                            ClassSharedPreference.getInstance().createUserIdSession(token.getString("accessToken"), token.getString("refreshToken"), token.getString("expiryTime"));
                            if (registrationListener != null) {
                                registrationListener.goForward(3);
                            }
                            return true;
                        }
                    }
                } else if (hasValue(response, "status") && response.getInt("status") == 2) {
                    L.toast(getActivity(), "Already Registered, Please Try Login", Toast.LENGTH_LONG);
                    getActivity().finish();
                }
            } catch (JSONException ignore) {
            }
        }
        MySnackBar.showSnackBarForMessage(getActivity(), R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                new InterfaceParentHelpers.InterfaceClick() {
                    @Override
                    public void getOnClick() {
                        submitRegistration();
                    }
                });
        return false;
    }

    /**
     * Gender starts at 1 before any radio change fires, so the model holds a value even if the
     * user never touches the group; the codes are male 1, female 2, other 3.
     */
    private void setupGenderGroup() {
        registrationModel.setGender(1);
        ((RadioGroup) rootView.findViewById(R.id.id_radio_group_gender)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.id_radio_button_male: {
                        registrationModel.setGender(1);
                        break;
                    }
                    case R.id.id_radio_button_female: {
                        registrationModel.setGender(2);
                        break;
                    }
                    case R.id.id_radio_button_other: {
                        registrationModel.setGender(3);
                        break;
                    }
                }
            }
        });
    }

    /**
     * pickType is set before the checks so that a later grant of permission 130 reopens the
     * camera. Because && short-circuits, permission 130 is only checked after 126 passes, and the
     * camera starts only when both checks return true.
     */
    private void openCamera() {
        pickType = 0;
        if (UtilityCheckPermission.checkPermission(getActivity(), 126)
                && UtilityCheckPermission.checkPermission(getActivity(), 130)) {
            AnalyticsFirebase.getInstance(getActivity()).callHardware("Camera");
            startActivityForResult(new Intent(getActivity(), ActivityCustomCamera.class), 121);
        }
    }

    /**
     * maxY is the current year minus 4, so when the current year is N the latest year the picker
     * offers is N - 4; the result comes back under request 1100.
     */
    private void openDobPicker() {
        Intent calendarIntent = new Intent(getActivity(), ActivityCalenderSingle.class);
        calendarIntent.putExtra("t", getString(R.string.string_activity_name_dob));
        calendarIntent.putExtra("maxY", HelperTime.getInstance().getCurrentYear() - 4);
        startActivityForResult(calendarIntent, 1100);
    }

    /**
     * Only this factory sets the listener; the returned fragment uses its default constructor.
     */
    public static FragRegistrationThree getInstance(InterfaceParentHelpers.InterfaceRegistration listener) {
        registrationListener = listener;
        return new FragRegistrationThree();
    }

    /**
     * Starts a system chooser for any image type under request 120; it starts only when the
     * permission check for 130 passes.
     */
    private void openGalleryPicker() {
        pickType = 1;
        if (UtilityCheckPermission.checkPermission(getActivity(), 130)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), 120);
        }
    }

    /**
     * The service reports back through a ResultReceiver tagged 2, which onReceiveResult matches
     * on. The Handler is created here on the calling thread, so the result is delivered there.
     * syncIntent is kept so onDestroyView and onDestroy can stop the service.
     */
    private void fetchDropDownList() {
        utilityHelper.startProgressBarById(R.id.id_progress_bar_recycler);
        ResultReceiverFromService receiverFromService = new ResultReceiverFromService(new Handler(), this, 2);
        syncIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), ServiceUtilityList.class)
                .putExtra("14", 9)
                .putExtra("RECEIVER", receiverFromService);
        getContext().startService(syncIntent);
    }

    /**
     * Has three outcomes. It posts the profile when no picture is selected, or when submit was
     * tapped and the upload succeeded. It retries the upload when an earlier one failed. Otherwise
     * an upload is still in flight, so only the dialog is shown and handleUploadResponse calls
     * this method again once that upload succeeds.
     */
    private void submitRegistration() {
        if (pictureSelected && !pictureUploaded) {
            utilityHelper.showProgressDialog("Uploading Profile Pic", "Wait a While...");
        } else {
            utilityHelper.showProgressDialog("Process Registration", "Processing...");
        }
        utilityHelper.setProgressDialogCancelable(true);

        if ((submitRequested && pictureUploaded) || !pictureSelected) {
            JSONObject profileJson = new JSONObject();
            try {
                // The address is always sent with every field set to an empty string.
                JSONObject address = new JSONObject();
                address.put("streetName", "");
                address.put("latitude", "");
                address.put("city", "");
                address.put("house", "");
                address.put("state", "");
                address.put("country", "");
                address.put("longitude", "");
                address.put("pincode", "");
                profileJson.put("address", address);
                // isDoctor is true only when the type is 2 and a doctor type has been chosen;
                // otherwise doctorType goes out as an empty string.
                if (registrationModel.getType() == 2 && registrationModel.getModelMyDoctorType() != null) {
                    profileJson.put("isDoctor", true);
                    profileJson.put("doctorType", registrationModel.getModelMyDoctorType().getValue());
                } else {
                    profileJson.put("isDoctor", false);
                    profileJson.put("doctorType", "");
                }
                // Null profile pic and referral are both sent as empty strings, so those keys are
                // always present in the body.
                if (registrationModel.getProfilePic() == null) {
                    profileJson.put("profilePic", "");
                } else {
                    profileJson.put("profilePic", registrationModel.getProfilePic());
                }
                profileJson.put("name", registrationModel.getFirstName());
                profileJson.put("dob", registrationModel.getDob());
                profileJson.put("gender", registrationModel.getGender());
                if (registrationModel.getReferral() == null) {
                    profileJson.put("referralCode", "");
                } else {
                    profileJson.put("referralCode", registrationModel.getReferral());
                }
            } catch (JSONException ignore) {
            }

            // The request is stored in jsonRequest so the dialog's dismiss listener and the
            // lifecycle methods can cancel it.
            jsonRequest = new VolleyJsonObjectRequest(Request.Method.POST, "https://api.app.example/user/api/postregistrationprofile",
                    profileJson.toString(), new VolleyResponse.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    utilityHelper.closeProgressDialog();
                    handleRegistrationResponse(response);
                }
            }, new VolleyResponse.ErrorListener() {
                @Override
                public void onErrorResponse(int errorCode, String errorMessage) {
                    UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage);
                    utilityHelper.closeProgressDialog();
                }
            });
            // Handing the request to VolleyNeeds is what sends it; building it alone sends
            // nothing.
            VolleyNeeds.getInstance().setVolleyExtraCalls(jsonRequest);
        } else if (!pictureUploaded && uploadPending) {
            utilityHelper.showProgressDialog();
            uploadProfilePic();
        }
    }

    /**
     * Needs a non-null imageFile. Any earlier upload is cancelled first, so only one upload is in
     * flight. The file is decoded to a bitmap, turned into bytes, and sent as part "image"; the
     * part's type argument is the file extension from the path, for example "photo.jpg" gives
     * "jpg".
     */
    private void uploadProfilePic() {
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
        pictureUploaded = false;
        Map<String, ModelByPart> params = new HashMap<>();
        String imageName = imageFile.getName();
        params.put("image", new ModelByPart(imageName, VolleyHelper.getFileDataFromBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath())),
                MimeTypeMap.getFileExtensionFromUrl(imageFile.getAbsolutePath())));
        uploadRequest = new VolleyMultipartRequest("https://api.app.example/user/api/uploadprofilepic", params, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String result) {
                utilityHelper.closeProgressDialog();
                // A body that is not valid JSON marks the upload as failed; a null body leaves
                // every flag as it was.
                if (result != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        handleUploadResponse(response);
                    } catch (JSONException ignored) {
                        uploadPending = true;
                    }
                }
                // Closes again only when the upload did not succeed. On success,
                // submitRegistration may have just reopened the dialog for the registration post,
                // and that dialog must stay up.
                if (!pictureUploaded) {
                    utilityHelper.closeProgressDialog();
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // A transport error marks the upload as failed, so the next submit retries it.
                utilityHelper.closeProgressDialog();
                uploadPending = true;
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage);
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(uploadRequest);
    }

    /**
     * Checks run in order and stop at the first failure, so later fields keep their old highlight.
     * A name counts as invalid when either helper returns true. The date check uses dobSelected,
     * which is set only by a date coming back from the picker. A doctor type is required only for
     * type 2. The name and referral are copied into the model only when every check passes.
     */
    private boolean validateInputs() {
        EditText registrationEdit = rootView.findViewById(R.id.id_edit_name);
        if (utilityHelper.checkEditTextEmpty(registrationEdit) || utilityHelper.checkEditTextMinLength(registrationEdit, 2)) {
            registrationEdit.setSelected(true);
            return false;
        } else {
            registrationEdit.setSelected(false);
        }
        if (!dobSelected) {
            dobText.setHintTextColor(getResources().getColor(R.color.colorErrorMessage));
            rootView.findViewById(R.id.id_linear_dob).setSelected(true);
            dobText.setSelected(true);
            return false;
        } else {
            dobText.setSelected(false);
            rootView.findViewById(R.id.id_linear_dob).setSelected(false);
            dobText.setTextColor(getResources().getColor(R.color.colorEditTextText));
        }

        if (registrationModel.getType() == 2 && registrationModel.getModelMyDoctorType() == null) {
            rootView.findViewById(R.id.id_linear_doctor_type).setSelected(true);
            return false;
        } else {
            rootView.findViewById(R.id.id_linear_doctor_type).setSelected(false);
            registrationEdit.setTextColor(getResources().getColor(R.color.colorTextSuccess));
            registrationModel.setFirstName(String.valueOf(registrationEdit.getText()));
            registrationModel.setReferral(referralEdit.getText().toString());

            return true;
        }

    }

    /**
     * A key counts only when it is present and not JSON null, so {"status":null} fails the status
     * check.
     */
    private boolean hasValue(JSONObject jsonObject, String keyName) {
        return jsonObject != null && jsonObject.has(keyName) && !jsonObject.isNull(keyName);
    }

    /**
     * Choosing a row stores the item in the model, shows its title and hides the list. The type
     * field is disabled, so its text only ever comes from a row of this list.
     */
    private void showDoctorTypes(final ArrayList<ModelMyDropDown> list) {
        RecyclerAdapterDropDown adapterDropDown = new RecyclerAdapterDropDown(list, new InterfaceParentHelpers.InterfaceDropDown() {
            @Override
            public void getData(ModelMyDropDown modelDropDown) {
                registrationModel.setModelMyDoctorType(modelDropDown);
                doctorTypeSelected = true;
                typeEdit.setText(modelDropDown.getTitle());
                utilityHelper.hideDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
            }
        });
        typeEdit.setEnabled(false);
        typesRecycler.setAdapter(adapterDropDown);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes any open dialog before handling the result, whatever the request code.
        utilityHelper.closeProgressDialog();
        if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK) {
                handleGalleryResult(data);
            }
        } else if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                // With a returned path, the preview is loaded and the upload starts at once.
                // uploadPending is cleared to mark the upload as in flight, so a submit made
                // meanwhile waits for it. An OK result without a path changes nothing.
                if (data.getStringExtra("15") != null) {
                    imageFile = new File(data.getStringExtra("15"));
                    DownloadImage.downloadProfile(getContext(), imageFile.getAbsolutePath(), profileImage);
                    uploadProfilePic();
                    pictureSelected = true;
                    uploadPending = false;
                }
            } else {
                // A cancelled capture or crop drops the picture, so submit will post without
                // uploading.
                pictureSelected = false;
                uploadPending = false;
                imageFile = null;
            }
        } else if (requestCode == 1100 && resultCode == Activity.RESULT_OK) {
            ModelDate moC = data.getParcelableExtra("data");
            if (moC != null) {
                dobSelected = true;
                // The month from ModelDate is increased by one before formatting and before
                // building the posted value, so a month value of 0 is sent as 1.
                dobText.setText(getString(R.string.string_date_of_birth) + " : " +
                        HelperTime.getInstance().getDateInFormat(moC.getDate(), moC.getMonth() + 1, moC.getYear()));
                registrationModel.setDob(HelperTime.getInstance().getDateToPost(moC.getDate(), moC.getMonth() + 1, moC.getYear()));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the visible text is emptied here; any doctor type already stored in the model
            // stays set.
            case R.id.id_image_clear:
                typeEdit.setText("");
                break;
            case R.id.id_image_arrow_edit:
                setPickChooser();
                break;
            case R.id.id_image:
                setPickChooser();
                break;
            case R.id.id_image_arrow_date:
                openDobPicker();
                break;
            case R.id.id_text_dob:
                openDobPicker();
                break;
            case R.id.id_image_arrow_type:
                // The selected state of typeEdit tracks whether the drop-down list is open, so
                // each tap toggles between showing and hiding it.
                if (typeEdit.isSelected()) {
                    utilityHelper.hideDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
                    typeEdit.setSelected(false);
                } else {
                    typeEdit.setSelected(true);
                    utilityHelper.showDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
                }
                break;
            case R.id.id_text_type:
                if (typeEdit.isSelected()) {
                    utilityHelper.hideDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
                    typeEdit.setSelected(false);
                } else {
                    typeEdit.setSelected(true);
                    utilityHelper.showDropDownRecycler(rootView.findViewById(R.id.id_linear_drop_down));
                }
                break;
            case R.id.id_button_submit:
                if (typeEdit.hasFocus()) {
                    utilityHelper.hideKeyboard(typeEdit);
                }
                if (referralEdit.hasFocus()) {
                    utilityHelper.hideKeyboard(typeEdit);
                }

                if (validateInputs()) {
                    // submitRequested is set before calling submitRegistration so that an upload
                    // finishing later goes on to post the registration.
                    submitRequested = true;
                    submitRegistration();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // utilityHelper and rootView must be set before initViews, which uses both;
        // setupGenderGroup writes into the model created in onCreate.
        utilityHelper = new UtilityClass(view, getActivity());
        rootView = view;
        initViews();
        setupGenderGroup();
        fetchDropDownList();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragRegistrationThree.class.getSimpleName());
        AnalyticsFirebase.getInstance(getActivity()).callRegistrationsStep(3);
        // The model is created here, before any view exists, so every listener wired in
        // onViewCreated writes into this one instance.
        registrationModel = new ModelRegistration();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.launch_activity_registration_three, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncIntent != null) {
            getActivity().stopService(syncIntent);
        }
        VolleyCancel.closeDefaultObject(jsonRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyCancel.closeDefaultObject(uploadRequest);
        VolleyCancel.closeDefaultObject(jsonRequest);
        if (syncIntent != null) {
            getContext().stopService(syncIntent);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, int resultData, Bundle resultBundle) {
        if (resultCode == 2) {
            utilityHelper.closeProgressBar();
            if (resultData == 1) {
                ArrayList<ModelMyDropDown> doctorTypeList = resultBundle.getParcelableArrayList("13");
                if (doctorTypeList != null) {
                    showDoctorTypes(doctorTypeList);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant for 126 calls openCamera again, which then checks 130. A grant for 130 reopens
        // whichever source pickType names. A denial of either shows the permission message dialog,
        // and other request codes are ignored.
        switch (requestCode) {
            case 126: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    PermissionMessageDialog.startPermissionMessageDialog(getActivity());
                }
                break;
            }
            case 130: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pickType == 0) {
                        openCamera();
                    } else {
                        openGalleryPicker();
                    }
                } else {
                    PermissionMessageDialog.startPermissionMessageDialog(getActivity());
                }
                break;
            }
        }
    }

    /**
     * Item index 0 opens the camera and 1 the gallery, matching the order of the two labels in the
     * array.
     */
    public void setPickChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.string_dialog_capture)
                .setItems(new CharSequence[]
                                {getString(R.string.string_icon_desc_camera), getString(R.string.string_icon_desc_gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        openCamera();
                                        break;
                                    case 1:
                                        openGalleryPicker();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
        builder.show();
    }
}
