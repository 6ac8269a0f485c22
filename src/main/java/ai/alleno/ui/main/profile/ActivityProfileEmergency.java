/*
 * Shows an emergency medical profile: either the user's own or, when the intent carries a "1"
 * extra, another user's in a read-only mode with call buttons and empty sections hidden. The
 * profile is fetched as JSON, parsed by parseProfileResponse into one shared model and painted by
 * bindProfileData; a saved state skips the fetch. Medical sections are edited in
 * ActivityProfileEmergencyEdit, which returns an updated model under request 1111. Address and
 * contact slots are edited in dialogs whose network callbacks rebind the slot held in
 * selectedIndex. A blood report can be downloaded by a service that reports back through local
 * broadcasts.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.adapter.RecyclerAdapterSingleFile;
import ai.alleno.adapter.RecyclerAdapterUtilityGrid;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.models.utility.ModelDualUtility;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperDialogCommon;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperIntent;
import ai.alleno.utils.helpers.HelperLocation;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.ActivityAddressPicker;
import ai.alleno.utils.lib.CountryPicker;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Serves as the click listener for every control wired in setupClickListeners, and as the result
 * receiver that reverseGeocode hands to the address lookup service.
 */
public class ActivityProfileEmergency extends AppCompatActivity implements View.OnClickListener, ResultReceiverFromService.Receiver {

    /**
     * Indexes 0 and 1 match the two address slots. The arrays are created in bindProfileHeader and
     * stay null until a profile has been bound.
     */
    private AppCompatImageView[] addressIcons;
    private CustomTextView[] addressTexts;
    private CustomTextView[] addressTypeTexts;
    /**
     * One entry per contact slot, three in all, filled in bindProfileHeader before bindContact
     * indexes into them.
     */
    private CustomTextView[] contactTypeTexts;
    private CustomTextView[] contactTexts;
    private CountryPicker countryPicker;
    /**
     * Character-length threshold for the grid row estimates. onCreate sets it to 20, sets
     * lineWidthMid to 10 and lineWidthHuge to 30, before any grid is built.
     */
    private int lineWidthMax = 0;

    private int lineWidthMid = 0;
    private int lineWidthHuge = 0;
    /**
     * Running slot count shared by both row estimators. Neither estimator resets it on entry, so
     * each estimate starts from the value the previous list left behind.
     */
    private int lineSlots = 0;
    UtilityClass utility;
    /**
     * Index 0 is the spinner prompt and is rejected on submit. parseProfileResponse maps a server
     * "typeint" of 1 to index 1 and any other value to index 2. submitAddress maps index 1 back to
     * "addressType" 1 and everything else to 2. bindAddress compares a stored type with index 1 to
     * choose the pin or house icon.
     */
    final String[] addressTypes = new String[]{"Choose an Address Type", "Current", "Home Address"};
    /**
     * Kept so releaseResources can cancel the profile fetch while it is still pending.
     */
    private VolleyJsonObjectRequest profileRequest;
    /**
     * The single model every binder reads. It is replaced as a whole by a restored state or by the
     * copy the edit screen returns.
     */
    ModelEmergencyProfile profile;
    /**
     * True when the launching intent supplied a "1" extra; set once in onCreate and never changed.
     */
    private boolean isExternalView;
    /**
     * These fields point at the views of the address or contact dialog inflated most recently.
     * Results that arrive later (map pick, phone book pick, reverse lookup) therefore fill
     * whichever dialog was opened last.
     */
    private EditText editContactNumber, editContactName, editAddressStreet, editPincode, editCity, editCountry, editState;
    /**
     * Working address for the open dialog. The type spinner, applyPickedAddress and the submit
     * handler all write to it.
     */
    private ModelAddress editingAddress;
    /**
     * Set to 3 when the map picker is requested, so that a later location permission grant resumes
     * with the map rather than the current position.
     */
    private int locationMode;
    /**
     * Working contact for the open contact dialog. For an edit it is a separate object that holds
     * the original fields.
     */
    private ModelDualUtility editingContact;
    /**
     * Created lazily by the first startDownload. pendingAnimations collects the runnables returned
     * when animations are stopped, so releaseResources can remove them from this handler.
     */
    private Handler animationHandler;
    private ArrayList<Runnable> pendingAnimations;
    /**
     * The blood report file shown in the report dialog. showBloodReportDialog builds it, and
     * attachmentReceiver matches incoming broadcasts against it by file name.
     */
    private ModelAttachment reportAttachment;
    private RecyclerAdapterSingleFile fileAdapter;
    /**
     * Obtained only in showBloodReportDialog when the status is not 1, so it stays null until such
     * a dialog has been opened.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Zero-based slot of the address or contact being added or edited. The network callbacks and
     * the map picker result read it after the dialog method has returned, to know which list entry
     * and which row to update.
     */
    int selectedIndex;
    VolleyJsonObjectRequest lastRequest;

    /**
     * Runs an action the launcher requested through the int "cmd" extra, after a fetched profile
     * is bound. Case 1 opens the address dialog only when there are zero or one addresses, editing
     * the first one if it exists. Case 2 opens an empty contact dialog for the next free slot; for
     * example, with two contacts it targets slot 2, and with three or more nothing opens. The
     * other cases translate cmd into an edit action code, for example cmd 7 becomes action 4. A
     * missing extra reads as 0 and does nothing, as do unknown values.
     */
    private void handleIntentCommand() {
        if (getIntent().getIntExtra("cmd", 0) != 0)
            switch (getIntent().getIntExtra("cmd", 0)) {
                case 1:
                    // A null list leaves this command without effect; no dialog opens.
                    if (profile.getArrayListAddress() != null) {
                        final int size = profile.getArrayListAddress().size();
                        if (size == 0) {
                            showAddressDialog(null, 0);
                        } else if (size == 1) {
                            showAddressDialog(profile.getArrayListAddress().get(0), 0);
                        }
                    }
                    break;
                case 2:
                    if (profile.getArrayListNumber() != null) {
                        final int size = profile.getArrayListNumber().size();
                        if (size == 0) {
                            showContactDialog(null, 0);
                        } else if (size == 1) {
                            showContactDialog(null, 1);
                        } else if (size == 2) {
                            showContactDialog(null, 2);
                        }
                    }
                    break;
                case 3:
                    openEditScreen(12);
                    break;
                case 4:
                    // Action 12 with "17" set to 1 is the same launch that the add report button
                    // and the report dialog's button use.
                    startActivityForResult(new Intent(this, ActivityProfileEmergencyEdit.class).putExtra("14", 12).putExtra("17", 1).putExtra("13", profile), 1111);
                    break;
                case 5:
                    openEditScreen(1);
                    break;
                case 6:
                    openEditScreen(3);
                    break;
                case 7:
                    openEditScreen(4);
                    break;
                case 8:
                    openEditScreen(5);
                    break;
                case 9:
                    openEditScreen(6);
                    break;
                case 10:
                    openEditScreen(8);
                    break;
                case 11:
                    openEditScreen(7);
                    break;
                case 12:
                    openEditScreen(9);
                    break;
                case 13:
                    openEditScreen(13);
                    break;
                default:
                    break;
            }
    }

    /**
     * Switches each of the six medical sections of the own profile between two states. Empty shows
     * the add icon and label, hides the grid and shows the placeholder. Filled shows the edit icon
     * and label and shows the grid. It calls isEmpty on each list directly, so every list getter
     * must return a non-null list here, unlike bindMedicalLists, which checks for null. Callers
     * are bindProfileData on the own profile and the edit-screen result.
     */
    private void updateSectionVisibility() {
        TextView textView = findViewById(R.id.id_text_button_allergies);
        AppCompatImageView imageView = findViewById(R.id.id_image_button_allergies);
        if (profile.getArrayListAllergies().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);

            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_allergies).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_allergies).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_recycler_view_allergies).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_allergies).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }


        // The same pattern repeats for surgeries, chronic conditions, chronic medications,
        // medicines and genetics, reusing the two local view variables.
        textView = findViewById(R.id.id_text_button_surgeries);
        imageView = findViewById(R.id.id_image_button_surgeries);

        if (profile.getArrayListSurgeries().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);
            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_surgeries).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_surgeries).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.id_recycler_view_surgeries).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_surgeries).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }

        textView = findViewById(R.id.id_text_button_chronic_medical);
        imageView = findViewById(R.id.id_image_button_chronic_medical);
        if (profile.getArrayListChronic().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);
            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_chronic_medical).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_chronic_medical).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.id_recycler_view_chronic_medical).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_chronic_medical).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }

        textView = findViewById(R.id.id_text_button_chronic_medication);
        imageView = findViewById(R.id.id_image_button_chronic_medication);
        if (profile.getArrayListMedications().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);
            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_chronic_medication).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_chronic_medication).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.id_recycler_view_chronic_medication).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_chronic_medication).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }

        textView = findViewById(R.id.id_text_button_medicines);
        imageView = findViewById(R.id.id_image_button_medicines);
        if (profile.getArrayListMedicines().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);
            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_medicines).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_medicines).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.id_recycler_view_medicines).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_medicines).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }

        textView = findViewById(R.id.id_text_button_genetics);
        imageView = findViewById(R.id.id_image_button_genetics);
        if (profile.getArrayListGenetic().isEmpty()) {
            imageView.setImageResource(R.drawable.icon_vd_add);
            textView.setText(R.string.string_button_name_add);
            findViewById(R.id.id_recycler_view_genetics).setVisibility(View.GONE);
            findViewById(R.id.id_linear_inbox_genetics).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.id_recycler_view_genetics).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_genetics).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
        }
    }

    /**
     * True for lengths above lineWidthMax, which is 21 and up with the onCreate values. The
     * estimators test the huge threshold first, so in practice this branch covers 21 to 30
     * characters.
     */
    private boolean isShortWidth(int length) {
        return lineWidthMax < length;
    }

    /**
     * True strictly between the two thresholds, which is 11 to 19 with the onCreate values. A
     * length of exactly 20 matches neither helper and falls through to the estimators' last
     * branch.
     */
    private boolean isMidWidth(int length) {
        return lineWidthMid < length && lineWidthMax > length;
    }

    /**
     * Drops the references to the profile and the working models, unregisters the download
     * receiver, removes pending animation callbacks and cancels the profile request. Both
     * onBackPressed and onDestroy call it, so a back press runs it twice. On the second pass
     * animationHandler is already null, and the callback loop is skipped.
     */
    private void releaseResources() {
        reportAttachment = null;
        profile = null;
        editingAddress = null;
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(attachmentReceiver);

        // The handler and the list exist only after startDownload has run, so a session that never
        // downloaded skips this block.
        if (animationHandler != null && pendingAnimations != null) {

            for (Runnable runnable : pendingAnimations)
                if (runnable != null)
                    animationHandler.removeCallbacks(runnable);

            // Setting the handler to null is what makes a later call skip this block.
            animationHandler = null;
        }
        // Only the profile fetch is cancelled. The address, contact, delete and refresh requests
        // are not held in fields.
        VolleyCancel.closeDefaultObject(profileRequest);
        profile = null;
    }

    /**
     * Asks for confirmation before abandoning a report download. On yes it sets progress 3 on the
     * attachment, the same value the receiver uses for a failed download, and stops the spinning
     * icon. It then deletes the tracking row by the database id startDownload stored, broadcasts
     * "BR_D_R_R" with the attachment under "13", and refreshes the row. It needs startDownload to
     * have created animationHandler and pendingAnimations and to have set that id.
     */
    private void confirmStopDownload(final AppCompatImageView downloadingButton, final AppCompatImageView pauseButton) {
        new CustomAlertDialog(this).setAutoCancelable().setMessage(getString(R.string.string_message_alert_are_you_sure_stop_uploading)).setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomAlertDialog customAlertDialog) {
                reportAttachment.setProgress(3);
                AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callEmergencyFilesBlood(reportAttachment.getType(), "StopUpDown");
                // Keeping the returned runnable lets releaseResources remove it if the screen
                // closes before it fires.
                pendingAnimations.add(utility.stopImageViewAnimation(downloadingButton, 3, animationHandler));
                pauseButton.setVisibility(View.GONE);
                customAlertDialog.dismiss();
                new DBDownloadingFiles(ActivityProfileEmergency.this).deleteRow(reportAttachment.getDatabaseId());
                Intent intent = new Intent("BR_D_R_R");
                intent.putExtra("13", reportAttachment);
                broadcastManager.sendBroadcast(intent);
                fileAdapter.notifyDataSetChanged();
            }
        }).setAutoNegativeButton(R.string.string_button_name_no).show();
    }

    /**
     * Starts the blood report download by inserting a tracking row; a result of -1 only shows an
     * error snackbar. On success it creates the animation handler and list once, animates the icon
     * and stores the row id. It then registers attachmentReceiver and starts MonsterDownloadImage
     * unless MyApplication.isSerivceDownloadRecord() returns true. A null reportAttachment makes
     * the call do nothing.
     */
    private void startDownload(AppCompatImageView downloadingButton) {
        if (reportAttachment != null) {
            AnalyticsFirebase.getInstance(this).callEmergencyFilesBlood(reportAttachment.getType(), "DownloadHit");
            final long insertData = new DBDownloadingFiles(this).insertData(reportAttachment);
            if (insertData == -1)
                MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong);
            else {
                if (animationHandler == null) {
                    animationHandler = new Handler();
                    pendingAnimations = new ArrayList<>();
                }
                utility.startImageViewAnimation(downloadingButton);
                // The stored row id is what confirmStopDownload deletes if the user cancels.
                reportAttachment.setDatabaseId(insertData);
                // Download results arrive with their attachment under "BR_D_R" and reach
                // attachmentReceiver.
                broadcastManager.registerReceiver(attachmentReceiver, new IntentFilter("BR_D_R"));
                if (!MyApplication.isSerivceDownloadRecord()) {
                    startService(new Intent(this, MonsterDownloadImage.class));
                }

            }
        }
    }

    /**
     * Loads an address from the map picker or the reverse lookup into the open dialog. The picked
     * object replaces editingAddress, so the spinner's type is carried over first; otherwise the
     * next submit would see the picked object's own type. The id is not carried over, because for
     * an edit the submit handler sets it from the original address. A null address leaves the
     * dialog unchanged.
     */
    private void applyPickedAddress(ModelAddress address) {
        if (address != null) {
            String type = editingAddress.getType();
            editingAddress = address;
            editingAddress.setType(type);
            fillAddressForm();
        }
    }

    /**
     * Opens the edit screen for one section, with the action code under "14" and the whole profile
     * under "13". The result returns to onActivityResult under 1111, where the returned "14" value
     * selects which part of the screen to rebind.
     */
    private void openEditScreen(int action) {
        startActivityForResult(new Intent(this, ActivityProfileEmergencyEdit.class)
                .putExtra("14", action)
                .putExtra("13", profile), 1111);
    }

    /**
     * Paints one address slot. Index 1 is the second slot, and any other index is treated as the
     * first. On the own profile, binding slot 0 changes the add prompt to ask for a second
     * address, and binding slot 1 hides the add row.
     */
    private void bindAddress(int index, ModelAddress address) {
        if (index == 1) {
            if (address.getType().equals(addressTypes[1]))
                addressIcons[1].setImageResource(R.drawable.icon_vd_pin);
            else
                addressIcons[1].setImageResource(R.drawable.icon_vd_home);
            // For the second slot, the divider and the row are revealed on both views; the edit
            // controls are revealed only on the own profile.
            findViewById(R.id.id_view_address_one).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_address_two).setVisibility(View.VISIBLE);
            if (!isExternalView) {
                findViewById(R.id.id_linear_address_add).setVisibility(View.GONE);
                findViewById(R.id.id_image_address_edit_two).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_address_edit_two).setVisibility(View.VISIBLE);
            }
        } else {
            if (address.getType().equals(addressTypes[1]))
                addressIcons[0].setImageResource(R.drawable.icon_vd_pin);
            else
                addressIcons[0].setImageResource(R.drawable.icon_vd_home);
            // For the first slot, read-only view reveals only the row; the divider and the edit
            // controls belong to the own profile.
            findViewById(R.id.id_linear_address_one).setVisibility(View.VISIBLE);
            if (!isExternalView) {
                findViewById(R.id.id_view_address_one).setVisibility(View.VISIBLE);
                findViewById(R.id.id_image_address_edit_one).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_address_edit_one).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.id_text_address_add)).setText(R.string.string_texy_add_your_second_address);

            }
        }
        // With a city set, a state of "NA" (what the dialog stores for a blank state) drops the
        // state and the pin code. For example, street "1 High St", city "Ashby" and country
        // "Utopia" give "1 High St, Ashby, Utopia, ". Otherwise the pin code is added in brackets
        // after the country. Without a city, only the street is shown. When the city is set, the
        // state must be non-null, because equals is called on it.
        String text;
        if (address.getCity() != null) {

            if (address.getState().equals("NA")) {
                text = address.getStreet() + ", " + address.getCity() + ", " + address.getCountry() + ", ";
            } else
                text = address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getCountry() + ",  (" + address.getPinCode() + ")";

            addressTexts[index].setText(text);
        } else {
            addressTexts[index].setText(address.getStreet());
        }
        addressTypeTexts[index].setText(address.getType());


        if (isExternalView) {
            findViewById(R.id.id_linear_address_add).setVisibility(View.GONE);
        }
    }

    /**
     * Paints one contact slot as "+code-value"; for example, code 44 and value "5550100" give
     * "+44-5550100", with the contact's name as its label. On the own profile each filled slot
     * advances the add prompt: slot 0 asks for a second contact, slot 1 for a third, and slot 2
     * hides the add row. In read-only view each slot instead gets a call button that dials the
     * same string. Any index other than 0 or 1 is treated as the third slot.
     */
    void bindContact(int index, final ModelDualUtility modelDualUtility) {
        if (index == 0) {

            contactTexts[0].setText("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
            contactTypeTexts[0].setText(modelDualUtility.getName());
            findViewById(R.id.id_linear_contact_one).setVisibility(View.VISIBLE);
            if (!isExternalView) {
                TextView textView = findViewById(R.id.id_text_contact_add);
                findViewById(R.id.id_view_contact_one).setVisibility(View.VISIBLE);
                textView.setText(R.string.string_texy_add_your_second_contact);
                findViewById(R.id.id_linear_contact_one).setVisibility(View.VISIBLE);
                findViewById(R.id.id_linear_contact_add).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_image_contact_call_one).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_contact_call_one).setVisibility(View.VISIBLE);
                findViewById(R.id.id_image_contact_call_one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HelperIntent(ActivityProfileEmergency.this).dialNumber("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
                    }
                });
            }
        } else if (index == 1) {
            findViewById(R.id.id_linear_contact_two).setVisibility(View.VISIBLE);
            findViewById(R.id.id_view_contact_two).setVisibility(View.VISIBLE);
            contactTexts[1].setText("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
            contactTypeTexts[1].setText(modelDualUtility.getName());
            if (!isExternalView) {
                ((TextView) findViewById(R.id.id_text_contact_add)).setText(R.string.string_texy_add_your_third_contact);
                findViewById(R.id.id_linear_contact_add).setVisibility(View.VISIBLE);
                findViewById(R.id.id_view_contact_two).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_image_contact_call_two).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_contact_call_two).setVisibility(View.VISIBLE);
                findViewById(R.id.id_image_contact_call_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HelperIntent(ActivityProfileEmergency.this).dialNumber("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
                    }
                });
            }
        } else {
            if (isExternalView) {
                findViewById(R.id.id_image_contact_call_three).setVisibility(View.VISIBLE);
                findViewById(R.id.id_text_contact_call_three).setVisibility(View.VISIBLE);
                findViewById(R.id.id_image_contact_call_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new HelperIntent(ActivityProfileEmergency.this).dialNumber("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
                    }
                });
            }
            findViewById(R.id.id_linear_contact_three).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_contact_add).setVisibility(View.GONE);
            contactTexts[2].setText("+" + modelDualUtility.getCode() + "-" + modelDualUtility.getValue());
            contactTypeTexts[2].setText(modelDualUtility.getName());
        }
        // Read-only view never offers adding, whichever slot was just bound.
        if (isExternalView) {
            findViewById(R.id.id_linear_contact_add).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system phone-number picker when checkPermission passes for request code 125. If it
     * does not pass, nothing opens here, and onRequestPermissionsResult calls this method again
     * once 125 is granted. The picked entry comes back under request 1112.
     */
    private void pickPhoneContact() {
        if (UtilityCheckPermission.checkPermission(this, 125)) {
            final Intent pickContact = new Intent(Intent.ACTION_PICK);
            pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(pickContact, 1112);
        }
    }

    /**
     * Wires and reveals every edit control of the own profile. bindProfileData calls it only
     * outside read-only view, so in read-only view these controls keep their layout state and have
     * no listeners. Every listener set here is this activity, and onClick maps each view id to its
     * action.
     */
    private void setupClickListeners() {
        findViewById(R.id.id_button_refresh).setOnClickListener(this);
        findViewById(R.id.id_button_edit_chronic_medical).setOnClickListener(this);
        findViewById(R.id.id_button_edit_surgeries).setOnClickListener(this);
        findViewById(R.id.id_button_edit_allergies).setOnClickListener(this);
        findViewById(R.id.id_button_edit_chronic_medication).setOnClickListener(this);
        findViewById(R.id.id_button_edit_medicines).setOnClickListener(this);
        findViewById(R.id.id_button_edit_medical_common).setOnClickListener(this);
        findViewById(R.id.id_button_edit_details).setOnClickListener(this);
        findViewById(R.id.id_button_edit_genetics).setOnClickListener(this);
        findViewById(R.id.id_button_edit_disorders).setOnClickListener(this);

        findViewById(R.id.id_button_edit_disorders).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_details).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_chronic_medical).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_surgeries).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_allergies).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_chronic_medication).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_genetics).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_medicines).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_blood_details).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_edit_medical_common).setVisibility(View.VISIBLE);

        findViewById(R.id.id_image_contact_edit_one).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_contact_edit_one).setVisibility(View.VISIBLE);
        findViewById(R.id.id_image_contact_edit_three).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_contact_edit_three).setVisibility(View.VISIBLE);
        findViewById(R.id.id_image_contact_edit_two).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_contact_edit_two).setVisibility(View.VISIBLE);
        findViewById(R.id.id_image_contact_edit_one).setOnClickListener(this);
        findViewById(R.id.id_image_contact_edit_three).setOnClickListener(this);
        findViewById(R.id.id_image_contact_edit_two).setOnClickListener(this);
        findViewById(R.id.id_image_address_edit_one).setOnClickListener(this);
        findViewById(R.id.id_image_address_edit_one).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_address_edit_one).setVisibility(View.VISIBLE);
        findViewById(R.id.id_image_address_edit_two).setOnClickListener(this);
        findViewById(R.id.id_image_address_edit_two).setVisibility(View.VISIBLE);
        findViewById(R.id.id_text_address_edit_two).setVisibility(View.VISIBLE);

        findViewById(R.id.id_image_blood_report).setOnClickListener(this);
        findViewById(R.id.id_text_blood_report).setOnClickListener(this);
        findViewById(R.id.id_button_add_report).setOnClickListener(this);
        findViewById(R.id.id_button_edit_blood_details).setOnClickListener(this);
    }

    /**
     * Applies download results for the blood report. Only a broadcast whose attachment has the
     * same file name as reportAttachment is used. A "RESULT" of 1 marks the file downloaded with
     * progress 2. A result of 2, which is also the default when the extra is missing, marks it not
     * downloaded with progress 3 and shows a failure message. Any other matching result refreshes
     * the row without changing the attachment.
     */
    BroadcastReceiver attachmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ModelAttachment attachment = intent.getParcelableExtra("13");
            if (attachment != null) {
                if (attachment.getFileName().equals(reportAttachment.getFileName())) {
                    final int resultStatus = intent.getIntExtra("RESULT", 2);
                    switch (resultStatus) {
                        case 1:
                            reportAttachment.setDownloaded(true);
                            reportAttachment.setProgress(2);
                            break;
                        case 2:
                            reportAttachment.setDownloaded(false);
                            reportAttachment.setProgress(3);
                            MySnackBar.showSnackBarForMessage(ActivityProfileEmergency.this, R.string.string_snakbar_message_download_failed);
                            break;
                    }
                    fileAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Lays out plain strings in a horizontal staggered grid, where the span count is the number of
     * rows, estimated by countStringGridRows. The estimate is raised to at least 1, and to 2 when
     * there are more than two items. For example, three 5-character items starting from a zero
     * slot count are estimated at 1 row and shown in 2. Each call sets a new layout manager and a
     * new adapter.
     */
    private void setupStringGrid(RecyclerView recyclerView, ArrayList<String> strings) {
        int spanCount = countStringGridRows(strings);
        if (spanCount < 1)
            spanCount = 1;

        if (strings.size() > 2 && spanCount == 1) {
            spanCount = 2;
        }


        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        RecyclerAdapterUtilityGrid recyclerAdapterGenetics = new RecyclerAdapterUtilityGrid(this, strings);
        recyclerView.setAdapter(recyclerAdapterGenetics);
    }

    /**
     * Works like setupStringGrid for drop-down items. The estimate uses each item's title length,
     * and the adapter is created with its extra flag set to true.
     */
    private void setupDropDownGrid(RecyclerView recyclerView, ArrayList<ModelMyDropDown> strings) {

        int spanCount = countDropDownGridRows(strings);

        if (spanCount < 1)
            spanCount = 1;

        if (strings.size() > 2 && spanCount == 1) {
            spanCount = 2;
        }

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        RecyclerAdapterUtilityGrid recyclerAdapterGenetics = new RecyclerAdapterUtilityGrid(this, strings, true);
        recyclerView.setAdapter(recyclerAdapterGenetics);
    }

    /**
     * Installs the toolbar as the action bar and lets HelperActionBar configure it with the same
     * title resource.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        toolbar.setTitle(R.string.string_activity_name_profile_emergency);

        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_profile_emergency, this);

    }

    /**
     * Paints the header and builds the slot view arrays that bindContact and bindAddress index
     * into, which is why bindProfileData calls this first. In read-only view a label states the
     * days value parsed from "updateOn": 0 reads Today, 1 reads Yesterday, and, for example, 5
     * reads "Refresh ( 5 Days ago )". On the own profile, the description line and the "Update
     * Profile" button text appear only when that value is 0.
     */
    private void bindProfileHeader() {
        if (isExternalView) {
            TextView textView = findViewById(R.id.id_text_refresh);
            textView.setVisibility(View.VISIBLE);
            if (profile.getDays() == 0)
                textView.setText("Refresh ( Today )");
            else if (profile.getDays() == 1)
                textView.setText("Refresh ( Yesterday )");
            else
                textView.setText("Refresh ( " + profile.getDays() + " Days ago )");
        } else {
            Button button = findViewById(R.id.id_button_refresh);
            findViewById(R.id.id_text_refresh_desc).setVisibility(View.GONE);
            if (profile.getDays() == 0) {
                findViewById(R.id.id_text_refresh_desc).setVisibility(View.VISIBLE);
                button.setText("Update Profile");
            }

        }
        // The picture gets a click listener only when a picture name exists; onClick then opens it
        // full screen.
        if (profile.getProfilePic() != null) {
            DownloadImage.downloadProfilePic(this, profile.getProfilePic(), (CircularImageView) findViewById(R.id.id_image));
            findViewById(R.id.id_image).setOnClickListener(this);
        }
        // The contact dialog's country code row uses this picker later.
        countryPicker = new CountryPicker(this);
        contactTexts = new CustomTextView[3];
        contactTypeTexts = new CustomTextView[3];
        addressTexts = new CustomTextView[2];
        addressTypeTexts = new CustomTextView[2];

        contactTypeTexts[0] = findViewById(R.id.id_text_contact_type_one);
        contactTypeTexts[1] = findViewById(R.id.id_text_contact_type_two);
        contactTypeTexts[2] = findViewById(R.id.id_text_contact_type_three);

        contactTexts[0] = findViewById(R.id.id_text_contact_one);
        contactTexts[1] = findViewById(R.id.id_text_contact_two);
        contactTexts[2] = findViewById(R.id.id_text_contact_three);
        // If external view then make texts clickable to dial number
        if (isExternalView) {
            Linkify.addLinks(contactTexts[0], Linkify.PHONE_NUMBERS);
            contactTexts[0].setLinksClickable(true);

            Linkify.addLinks(contactTexts[1], Linkify.PHONE_NUMBERS);
            contactTexts[1].setLinksClickable(true);

            Linkify.addLinks(contactTexts[2], Linkify.PHONE_NUMBERS);
            contactTexts[2].setLinksClickable(true);
        }

        addressIcons = new AppCompatImageView[2];
        addressIcons[0] = findViewById(R.id.id_image_address_one);
        addressIcons[1] = findViewById(R.id.id_image_address_two);

        addressTexts[0] = findViewById(R.id.id_text_address_one);
        addressTexts[1] = findViewById(R.id.id_text_address_two);

        addressTypeTexts[0] = findViewById(R.id.id_text_address_type_one);
        addressTypeTexts[1] = findViewById(R.id.id_text_address_type_two);
    }

    /**
     * Copies the fetched JSON into the profile and then binds it. Read-only responses wrap the
     * fields in "data"; own-profile responses hold them at the top level. Every optional field is
     * copied only when present and non-null, so an absent key keeps the value the model already
     * has. A JSONException, for example from a value of the wrong type, stops parsing at that
     * point and is swallowed, and nothing is bound.
     */
    private void parseProfileResponse(JSONObject response) {
        if (response == null)
            return;
        try {
            JSONObject data;
            if (isExternalView)
                data = response.getJSONObject("data");
            else
                data = response;

            // Name, age and gender together gate everything, including the intent command. A
            // response lacking one of them leaves the screen as fetchProfile left it, with the
            // scroll view hidden.
            if (dataCheck(data, "name") && dataCheck(data, "age") && dataCheck(data, "gender")) {
                profile.setAge(data.getInt("age"));
                profile.setName(data.getString("name"));
                profile.setGender(data.getString("gender"));

                if (dataCheck(data, "profilePic")) {
                    profile.setProfilePic(data.getString("profilePic"));
                }
                if (dataCheck(data, "updateOn")) {
                    // The day count compares "updateOn" with the current timestamp through
                    // HelperTime; bindProfileHeader turns it into words.
                    int i = HelperTime.getInstance().getDaysDifference(data.getString("updateOn"), HelperTime.getTimeStamp());
                    profile.setDays(i);
                }
                // An empty "bloodGroup" string counts as missing, so the blood group stays unset
                // and bindHealthSummary shows "Not Set Yet".
                if (dataCheck(data, "bloodGroupId")
                        && dataCheck(data, "bloodGroup")
                        && !data.getString("bloodGroup").equals("")) {
                    ModelMyDropDown modelMyDropDown = new ModelMyDropDown(data.getInt("bloodGroupId"), data.getString("bloodGroup"));
                    profile.setModelMyBloodGroup(modelMyDropDown);
                }
                if (dataCheck(data, "diabetic")) {
                    profile.setDiabetic(data.getInt("diabetic"));
                }
                if (dataCheck(data, "bloodGroupReportStatus")) {
                    profile.setBloodReportStatus(data.getInt("bloodGroupReportStatus"));
                }
                // An empty report name counts as no report, so bindHealthSummary offers the add
                // report button instead.
                if (dataCheck(data, "bloodGroupReport") && !data.getString("bloodGroupReport").equals("")) {
                    profile.setBloodReport(data.getString("bloodGroupReport"));
                }

                if (dataCheck(data, "hyperTensive")) {
                    profile.setHypertensive(data.getInt("hyperTensive"));
                }
                if (dataCheck(data, "disorder")) {
                    profile.setDisorders(data.getString("disorder"));
                }
                if (dataCheck(data, "tuberCulosis")) {
                    profile.setTuberclosis(data.getInt("tuberCulosis"));
                }
                if (dataCheck(data, "notes")) {
                    profile.setOtherDetails(data.getString("notes"));
                }


                // At most the first three contacts are read; for example, an array of five yields
                // entries 0 to 2. Any of those missing one of the four keys is skipped, so the
                // list can hold fewer than three.
                if (dataCheck(data, "contacts")) {
                    JSONArray array = data.getJSONArray("contacts");
                    final ArrayList<ModelDualUtility> modelDualUtilities = new ArrayList<>();
                    int loop;
                    if (array.length() < 3)
                        loop = array.length();
                    else
                        loop = 3;

                    for (int s = 0; s < loop; s++) {
                        JSONObject obj = array.getJSONObject(s);
                        if (dataCheck(obj, "id")
                                && dataCheck(obj, "countryCode")
                                && dataCheck(obj, "contactNo")
                                && dataCheck(obj, "type")
                        ) {
                            // Arguments follow the id, code, value and name order that
                            // showContactDialog also uses when it copies a contact; "type" is what
                            // getName later returns.
                            ModelDualUtility modelDualUtility = new ModelDualUtility(obj.getLong("id"), obj.getInt("countryCode"), obj.getString("contactNo"), obj.getString("type"));
                            modelDualUtilities.add(modelDualUtility);
                        }
                    }
                    profile.setArrayListNumber(modelDualUtilities);
                }

                // At most two addresses are read. An entry missing any of the seven keys is
                // skipped, while "house" is optional.
                if (dataCheck(data, "addresses")) {
                    JSONArray array = data.getJSONArray("addresses");
                    final ArrayList<ModelAddress> modelAddresses = new ArrayList<>();
                    int loop;
                    if (array.length() < 2)
                        loop = array.length();
                    else
                        loop = 2;
                    for (int s = 0; s < loop; s++) {
                        JSONObject obj = array.getJSONObject(s);
                        if (dataCheck(obj, "id")
                                && dataCheck(obj, "streetName")
                                && dataCheck(obj, "country")
                                && dataCheck(obj, "city")
                                && dataCheck(obj, "state")
                                && dataCheck(obj, "typeint")
                                && dataCheck(obj, "pincode")
                        ) {
                            // The fourth argument joins city, state, country and pin code into one
                            // line, for example "Ashby, North, Utopia (40001)"; the same parts are
                            // also passed separately.
                            ModelAddress address = new ModelAddress(obj.getLong("id"), obj.getInt("typeint") == 1 ? addressTypes[1] : addressTypes[2], obj.getString("streetName"), obj.getString("city") + ", " + obj.getString("state") + ", " + obj.getString("country") + " (" + obj.getString("pincode") + ")", obj.getString("city"), obj.getString("state"), obj.getString("country"), obj.getString("pincode"));
                            if (dataCheck(obj, "house"))
                                address.setHouse(obj.getString("house"));
                            modelAddresses.add(address);
                        }
                    }
                    profile.setArrayListAddress(modelAddresses);
                }
                // "CMC", "GC", "BRM", "surgeries" and "allergies" are taken as whole string
                // arrays, whereas a "CM" item is kept only when it has both "text" and "value".
                if (dataCheck(data, "CMC")) {
                    JSONArray array = data.getJSONArray("CMC");
                    final ArrayList<String> modelAddresses = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        modelAddresses.add(array.getString(s));
                    }
                    profile.setArrayListChronic(modelAddresses);
                }
                if (dataCheck(data, "CM")) {
                    JSONArray array = data.getJSONArray("CM");
                    final ArrayList<ModelMyDropDown> modelMyDropDowns = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        JSONObject obj = array.getJSONObject(s);
                        if (dataCheck(obj, "text") && dataCheck(obj, "value"))
                            modelMyDropDowns.add(new ModelMyDropDown(obj.getString("text"), obj.getString("value")));
                    }
                    profile.setArrayListMedications(modelMyDropDowns);
                }
                if (dataCheck(data, "GC")) {
                    JSONArray array = data.getJSONArray("GC");
                    final ArrayList<String> modelMyDropDowns = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        modelMyDropDowns.add(array.getString(s));
                    }
                    profile.setArrayListGenetic(modelMyDropDowns);
                }

                // "BCD" is read after "disorder", so when both are present, the first element of
                // "BCD" replaces the disorders text. An empty array leaves that text unchanged.
                if (dataCheck(data, "BCD")) {
                    JSONArray array = data.getJSONArray("BCD");
                    if (array.length() > 0)
                        profile.setDisorders(array.getString(0));
                }
                if (dataCheck(data, "BRM")) {
                    JSONArray array = data.getJSONArray("BRM");
                    final ArrayList<String> modelMyDropDowns = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        modelMyDropDowns.add(array.getString(s));
                    }
                    profile.setArrayListMedicines(modelMyDropDowns);
                }
                if (dataCheck(data, "surgeries")) {
                    JSONArray array = data.getJSONArray("surgeries");
                    final ArrayList<String> modelMyDropDowns = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        modelMyDropDowns.add(array.getString(s));
                    }
                    profile.setArrayListSurgeries(modelMyDropDowns);
                }

                if (dataCheck(data, "allergies")) {
                    JSONArray array = data.getJSONArray("allergies");
                    final ArrayList<String> modelMyDropDowns = new ArrayList<>();
                    for (int s = 0; s < array.length(); s++) {
                        modelMyDropDowns.add(array.getString(s));
                    }
                    profile.setArrayListAllergies(modelMyDropDowns);
                }
                // The command runs after binding because a dialog it opens can end in bindAddress
                // or bindContact, which need the view arrays that bindProfileHeader creates.
                bindProfileData();
                handleIntentCommand();
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Paints the whole screen from profile, in order: header and slot arrays, the scroll view
     * hidden by fetchProfile, details, medical lists, up to three contacts, up to two addresses,
     * the own-profile controls, and finally the health summary. It runs after a fresh parse and
     * after a restore. Running it again rewires every listener and rebuilds every grid.
     */
    private void bindProfileData() {
        bindProfileHeader();
        findViewById(R.id.id_scroll_view).setVisibility(View.VISIBLE);
        TextView textViewName = findViewById(R.id.id_text_name), textViewOther = findViewById(R.id.id_text_other);
        textViewName.setText(profile.getName());
        // For example, age 34 and gender "Female" give "34 " followed by the year-old text, then
        // "/Female".
        textViewOther.setText(profile.getAge() + " " + getString(R.string.string_text_year_old) + "/" + profile.getGender());

        bindOtherDetails();
        bindMedicalLists();

        // The add rows show once a profile has loaded, on the own profile only; binding a full
        // slot hides them again.
        if (!isExternalView) {
            findViewById(R.id.id_linear_address_add).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_contact_add).setVisibility(View.VISIBLE);
        }
        // A null entry is skipped, so that slot's row keeps its layout state.
        final ArrayList<ModelDualUtility> modelDualUtilities = profile.getArrayListNumber();
        if (modelDualUtilities != null && !modelDualUtilities.isEmpty()) {
            final ModelDualUtility utility = modelDualUtilities.get(0);
            if (modelDualUtilities.get(0) != null)
                bindContact(0, utility);
            if (modelDualUtilities.size() > 1)
                if (modelDualUtilities.get(1) != null)
                    bindContact(1, modelDualUtilities.get(1));
            if (modelDualUtilities.size() > 2)
                if (modelDualUtilities.get(2) != null)
                    bindContact(2, modelDualUtilities.get(2));

        } else if (isExternalView) {
            // In read-only view, a profile with no contacts hides the whole contact section and
            // its data block. The own profile keeps them so the add row stays usable.
            findViewById(R.id.id_linear_parent_contact_details).setVisibility(View.GONE);
            findViewById(R.id.id_linear_parent_contact_details_data).setVisibility(View.GONE);

        }

        final ArrayList<ModelAddress> addresses = profile.getArrayListAddress();
        if (addresses != null && !addresses.isEmpty()) {
            if (addresses.get(0) != null)
                bindAddress(0, addresses.get(0));
            if (addresses.size() > 1 && addresses.get(1) != null)
                bindAddress(1, addresses.get(1));
        } else if (isExternalView) {
            // Addresses follow the same rule: read-only view hides the section when there are
            // none.
            findViewById(R.id.id_linear_parent_address_details).setVisibility(View.GONE);
            findViewById(R.id.id_linear_parent_address_details_data).setVisibility(View.GONE);

        }

        // The refresh button and the edit controls belong to the own profile; read-only view hides
        // the refresh button and its description.
        if (!isExternalView) {
            findViewById(R.id.id_button_refresh).setVisibility(View.VISIBLE);
            setupClickListeners();
            updateSectionVisibility();
        } else {
            findViewById(R.id.id_text_refresh_desc).setVisibility(View.GONE);
            findViewById(R.id.id_button_refresh).setVisibility(View.GONE);
        }
        bindHealthSummary();

    }

    /**
     * Builds or hides six list sections in turn. A non-empty list gets a grid and its placeholder
     * is hidden. An empty or null list shows the placeholder on the own profile and hides the
     * whole section in read-only view. Medications are the only drop-down items and use
     * setupDropDownGrid. Because the estimators share lineSlots, each grid's estimate starts where
     * the previous list's estimate ended, so reordering these blocks can change the span counts.
     */
    private void bindMedicalLists() {
        if (profile.getArrayListMedications() != null && !profile.getArrayListMedications().isEmpty()) {
            setupDropDownGrid((RecyclerView) findViewById(R.id.id_recycler_view_chronic_medication), profile.getArrayListMedications());
            findViewById(R.id.id_linear_inbox_chronic_medication).setVisibility(View.GONE);
        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_chronic_medication).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_chronic_medication).setVisibility(View.GONE);
        }
        if (profile.getArrayListMedicines() != null && !profile.getArrayListMedicines().isEmpty()) {
            setupStringGrid((RecyclerView) findViewById(R.id.id_recycler_view_medicines), profile.getArrayListMedicines());
            findViewById(R.id.id_linear_inbox_medicines).setVisibility(View.GONE);
        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_medicines).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_medicines).setVisibility(View.GONE);
        }
        if (profile.getArrayListGenetic() != null && !profile.getArrayListGenetic().isEmpty()) {
            setupStringGrid((RecyclerView) findViewById(R.id.id_recycler_view_genetics), profile.getArrayListGenetic());
            findViewById(R.id.id_linear_inbox_genetics).setVisibility(View.GONE);

        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_genetics).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_genetics).setVisibility(View.GONE);
        }
        if (profile.getArrayListSurgeries() != null && !profile.getArrayListSurgeries().isEmpty()) {
            setupStringGrid((RecyclerView) findViewById(R.id.id_recycler_view_surgeries), profile.getArrayListSurgeries());
            findViewById(R.id.id_linear_inbox_surgeries).setVisibility(View.GONE);
        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_surgeries).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_surgeries).setVisibility(View.GONE);
        } if (profile.getArrayListAllergies() != null && !profile.getArrayListAllergies().isEmpty()) {
            setupStringGrid((RecyclerView) findViewById(R.id.id_recycler_view_allergies), profile.getArrayListAllergies());
            findViewById(R.id.id_linear_inbox_allergies).setVisibility(View.GONE);

        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_allergies).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_allergies).setVisibility(View.GONE);
        }
        if (profile.getArrayListChronic() != null && !profile.getArrayListChronic().isEmpty()) {
            setupStringGrid((RecyclerView) findViewById(R.id.id_recycler_view_chronic_medical), profile.getArrayListChronic());
            findViewById(R.id.id_linear_inbox_chronic_medical).setVisibility(View.GONE);

        } else if (!isExternalView) {
            findViewById(R.id.id_linear_inbox_chronic_medical).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_linear_chronic_medical).setVisibility(View.GONE);
        }
    }

    /**
     * Copies editingAddress into the dialog fields; the house value is not shown.
     * showAddressDialog must have assigned the fields first, and applyPickedAddress relies on the
     * same thing.
     */
    private void fillAddressForm() {
        editCity.setText(editingAddress.getCity());
        editState.setText(editingAddress.getState());
        editCountry.setText(editingAddress.getCountry());
        editPincode.setText(editingAddress.getPinCode());
        editAddressStreet.setText(editingAddress.getStreet());
    }

    /**
     * True only for a non-null object that holds the key with a non-null JSON value, so a missing
     * key and an explicit JSON null both count as absent.
     */
    private boolean dataCheck(JSONObject object, String key) {
        return object != null && object.has(key) && !object.isNull(key);
    }

    /**
     * Hides the soft keyboard on every touch anywhere on the screen, then dispatches the touch as
     * usual and returns that result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Paints the blood group, the blood report state, the disorders text and the three health flag
     * rows. A missing blood group shows "Not Set Yet" in the error colour on the own profile and
     * hides the whole blood section in read-only view.
     */
    private void bindHealthSummary() {
        TextView bloodGroupTitle = findViewById(R.id.id_text_blood);
        if (profile.getModelMyBloodGroup() != null) {
            bloodGroupTitle.setText(profile.getModelMyBloodGroup().getTitle());
            bloodGroupTitle.setTextColor(getResources().getColor(R.color.colorTextBlack));

        } else {
            bloodGroupTitle.setTextColor(getResources().getColor(R.color.colorErrorMessage));
            bloodGroupTitle.setText("Not Set Yet");

            if (isExternalView) {
                findViewById(R.id.id_linear_parent_blood_details).setVisibility(View.GONE);
                findViewById(R.id.id_linear_parent_blood_details_data).setVisibility(View.GONE);
                findViewById(R.id.id_linear_view_blood_details).setVisibility(View.GONE);
                findViewById(R.id.id_view_parent_blood_details_data).setVisibility(View.GONE);
            }
        }
        // The report row appears only when a report name exists and the status is not 1. Status 2
        // shows the pending text, 3 the denied text, and 4 the verified text; status 4 also hides
        // the blood details edit button. Any other status shows the row without setting its text.
        if (profile.getBloodReport() != null && profile.isBloodReportStatus() != 1) {
            findViewById(R.id.id_button_add_report).setVisibility(View.GONE);
            TextView bloodReport = findViewById(R.id.id_text_blood_report);
            bloodReport.setVisibility(View.VISIBLE);
            AppCompatImageView imageViewReport = findViewById(R.id.id_image_blood_report);
            imageViewReport.setVisibility(View.VISIBLE);
            if (profile.isBloodReportStatus() == 1) {
                imageViewReport.setImageResource(R.drawable.icon_vd_file_add);
                imageViewReport.setColorFilter(ContextCompat.getColor(this, R.color.colorIconLight));
            } else if (profile.isBloodReportStatus() == 2) {
                imageViewReport.setImageResource(R.drawable.icon_vd_verified);
                bloodReport.setText(R.string.string_text_blood_report_status_pending);
                bloodReport.setTextColor(getResources().getColor(R.color.colorStarYellow));
                imageViewReport.setColorFilter(ContextCompat.getColor(this, R.color.colorStarYellow));
            } else if (profile.isBloodReportStatus() == 3) {
                imageViewReport.setImageResource(R.drawable.icon_vd_report);
                bloodReport.setText(R.string.string_text_blood_report_status_denied);
                bloodReport.setTextColor(getResources().getColor(R.color.colorStyleTwoDark));
                imageViewReport.setColorFilter(ContextCompat.getColor(this, R.color.colorStyleTwoDark));
            } else if (profile.isBloodReportStatus() == 4) {
                bloodReport.setText(R.string.string_text_blood_report_status_verified);
                imageViewReport.setImageResource(R.drawable.icon_vd_verified);
                imageViewReport.setColorFilter(ContextCompat.getColor(this, R.color.colorIconVerified));
                bloodReport.setTextColor(getResources().getColor(R.color.colorIconVerified));
                findViewById(R.id.id_button_edit_blood_details).setVisibility(View.GONE);

            }
        } else {
            // Without a report row, the own profile offers the add report button and read-only
            // view hides the report row.
            if (!isExternalView) {
                findViewById(R.id.id_button_add_report).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_linear_blood_report).setVisibility(View.GONE);
            }
        }
        // A non-empty disorders text is shown with an edit label. When the text is empty,
        // read-only view hides the section and its dividers, while the own profile shows the add
        // placeholder.
        if ((profile.getDisorders() != null && !profile.getDisorders().equals(""))) {
            findViewById(R.id.id_linear_disorders).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_disorders).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.id_text_edit_disorders)).setText(R.string.string_button_name_edit);
            ((AppCompatImageView) findViewById(R.id.id_image_edit_disorders)).setBackgroundResource(R.drawable.icon_vd_edit);
            ((TextView) findViewById(R.id.id_text_disorders)).setText(profile.getDisorders());

        } else {
            if (isExternalView) {
                findViewById(R.id.id_linear_parent_disorders).setVisibility(View.GONE);
                findViewById(R.id.id_view_parent_disorders).setVisibility(View.GONE);
                findViewById(R.id.id_linear_parent_disorders_data).setVisibility(View.GONE);
                findViewById(R.id.id_view_parent_disorders_data).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.id_text_edit_disorders)).setText(R.string.string_button_name_add);
                ((AppCompatImageView) findViewById(R.id.id_image_edit_disorders)).setBackgroundResource(R.drawable.icon_vd_add);

                findViewById(R.id.id_linear_disorders).setVisibility(View.GONE);
                findViewById(R.id.id_linear_inbox_disorders).setVisibility(View.VISIBLE);
            }
        }
        // The health details block appears when the disorders text is non-empty or any of the
        // three flags is non-zero. Each non-zero flag reveals its row: 2 shows the yes label, 3
        // the no label, 4 the don't-know label, and any other value "N/A". For example, a diabetic
        // value of 1 shows "N/A", while 0 leaves that row in its layout state.
        if ((profile.getDisorders() != null && !profile.getDisorders().equals(""))
                || profile.getHypertensive() != 0
                || profile.getDiabetic() != 0
                || profile.getTuberclosis() != 0
        ) {
            findViewById(R.id.id_linear_health_details).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_inbox_health_details).setVisibility(View.GONE);

            if (profile.getDiabetic() != 0) {
                findViewById(R.id.id_linear_diabetics).setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.id_text_diabetics);
                if (profile.getDiabetic() == 2) {
                    textView.setText(R.string.string_button_name_yes);
                } else if (profile.getDiabetic() == 3) {
                    textView.setText(R.string.string_button_name_no);
                } else if (profile.getDiabetic() == 4) {
                    textView.setText(R.string.string_button_naem_do_not_know);
                } else {
                    textView.setText("N/A");
                }
            }
            if (profile.getTuberclosis() != 0) {
                findViewById(R.id.id_linear_tuberculosis).setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.id_text_tuberculosis);
                if (profile.getTuberclosis() == 2) {
                    textView.setText(R.string.string_button_name_yes);
                } else if (profile.getTuberclosis() == 3) {
                    textView.setText(R.string.string_button_name_no);
                } else if (profile.getTuberclosis() == 4) {
                    textView.setText(R.string.string_button_naem_do_not_know);
                } else {
                    textView.setText("N/A");
                }
            }
            if (profile.getHypertensive() != 0) {
                findViewById(R.id.id_linear_hp).setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.id_text_hp);
                if (profile.getHypertensive() == 2) {
                    textView.setText(R.string.string_button_name_yes);
                } else if (profile.getHypertensive() == 3) {
                    textView.setText(R.string.string_button_name_no);
                } else if (profile.getHypertensive() == 4) {
                    textView.setText(R.string.string_button_naem_do_not_know);
                } else {
                    textView.setText("N/A");
                }
            }

        } else {
            // With nothing to show, read-only view hides the section and its dividers, and the own
            // profile shows the placeholder.
            if (isExternalView) {
                findViewById(R.id.id_view_parent_health_details).setVisibility(View.GONE);
                findViewById(R.id.id_linear_parent_health_details).setVisibility(View.GONE);
                findViewById(R.id.id_linear_parent_health_details_data).setVisibility(View.GONE);
                findViewById(R.id.id_view_parent_health_details_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.id_linear_health_details).setVisibility(View.GONE);
                findViewById(R.id.id_linear_inbox_health_details).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows non-empty notes in an EditText with an edit label. Empty notes hide the section in
     * read-only view, or show the placeholder with an add label on the own profile.
     */
    private void bindOtherDetails() {
        TextView textView = findViewById(R.id.id_text_button_details);
        AppCompatImageView imageView = findViewById(R.id.id_image_button_details);
        if (profile.getOtherDetails() != null && !profile.getOtherDetails().equals("")) {
            ((EditText) findViewById(R.id.id_edit_details)).setText(profile.getOtherDetails());
            findViewById(R.id.id_text_inbox_details).setVisibility(View.GONE);

            imageView.setImageResource(R.drawable.icon_vd_edit);
            textView.setText(R.string.string_button_name_edit);
            findViewById(R.id.id_edit_details).setVisibility(View.VISIBLE);

        } else {
            if (isExternalView) {
                findViewById(R.id.id_linear_details).setVisibility(View.GONE);
            } else {
                findViewById(R.id.id_text_inbox_details).setVisibility(View.VISIBLE);

                findViewById(R.id.id_edit_details).setVisibility(View.GONE);

                imageView.setImageResource(R.drawable.icon_vd_add);
                textView.setText(R.string.string_button_name_add);
            }
        }
    }

    /**
     * Asks HelperLocation for a position and passes the coordinates, wrapped in a coordinate-only
     * ModelAddress, to reverseGeocode. The answer arrives later in onReceiveResult.
     */
    private void requestCurrentLocation() {
        HelperLocation helperLocation = new HelperLocation();
        helperLocation.startPicker(ActivityProfileEmergency.this, new HelperLocation.InterfaceGetMyLocation() {
            @Override
            public void getLatLng(Double lat, Double lng) {
                final ModelAddress modelAddress = new ModelAddress(lat.doubleValue(), lng.doubleValue());
                reverseGeocode(modelAddress);
            }
        });
    }

    /**
     * Builds the add/edit address dialog for a slot index. selectedIndex is set first because the
     * network callbacks, openMapPicker and the map result read it after this method returns. The
     * dialog's views are stored in the shared edit fields. For an edit, editingAddress is the
     * given object itself, so the submit handler writes into the object held in the profile's
     * list. For an add it is a new, empty model.
     */
    private void showAddressDialog(final ModelAddress modelAddress, final int index) {
        selectedIndex = index;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_address, null);
        final AlertDialog alertDialog = new HelperDialogCommon().dialogHelper(dialogView, this);
        final TextView title = dialogView.findViewById(R.id.id_text_title);

        final AppCompatImageView imageView = dialogView.findViewById(R.id.id_image_address);


        imageView.setImageResource(R.drawable.icon_vd_address);

        editAddressStreet = dialogView.findViewById(R.id.id_edit_address);
        editCity = dialogView.findViewById(R.id.id_text_city);
        (dialogView.findViewById(R.id.id_linear_address_details)).setVisibility(View.VISIBLE);
        editState = dialogView.findViewById(R.id.id_text_state);
        editCountry = dialogView.findViewById(R.id.id_text_country);
        editPincode = dialogView.findViewById(R.id.id_text_pincode);
        final Spinner spinner = dialogView.findViewById(R.id.id_spinner_address);
        // The spinner offers all of addressTypes, so position 0 is the prompt entry.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_textviews, addressTypes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);

        // The listener writes into editingAddress, which this method assigns further down, so it
        // relies on that assignment being done before any selection is reported.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editingAddress.setType(addressTypes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button buttonSubmit = dialogView.findViewById(R.id.id_button_submit);

        if (modelAddress != null) {
            editingAddress = modelAddress;
            // Preselects the entry whose text equals the stored type. A type that matches none of
            // them leaves the prompt selected, which blocks submit until a type is chosen.
            for (int s = 0; s < addressTypes.length; s++) {
                if (modelAddress.getType().equals(addressTypes[s])) {
                    spinner.setSelection(s);
                }
            }

            // The delete row is hidden for slot 0, so the first address can be edited but not
            // deleted from this dialog.
            if (index == 0) {
                dialogView.findViewById(R.id.id_linear_delete).setVisibility(View.GONE);
            } else {
                dialogView.findViewById(R.id.id_linear_delete).setVisibility(View.VISIBLE);
            }
            title.setText(R.string.string_dialog_title_edit_address);
            fillAddressForm();
            buttonSubmit.setText(R.string.string_button_name_update);
        } else {
            title.setText(R.string.string_dialog_title_add_address);
            // A new model has no server id; submitAddress sends 0 for it.
            editingAddress = new ModelAddress();
        }
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt entry is not a real type, so submit only sets the spinner row's
                // selected state and stops.
                if (editingAddress.getType().equals(addressTypes[0])) {
                    dialogView.findViewById(R.id.id_linear_spinner).setSelected(true);
                } else {
                    dialogView.findViewById(R.id.id_linear_spinner).setSelected(false);
                    // The street is checked with checkEditTextEmpty and with
                    // checkEditTextMinLength at 6; the flow continues only when both return false.
                    if (!utility.checkEditTextEmpty(editAddressStreet)
                            && !utility.checkEditTextMinLength(editAddressStreet, 6)
                    ) {
                        // City is checked the same way with a minimum of 4, and country with 3.
                        // Failing here clears the street row's selected state.
                        if (!utility.checkEditTextEmpty(editCity)
                                && !utility.checkEditTextMinLength(editCity, 4)
                                && !utility.checkEditTextEmpty(editCountry)
                                && !utility.checkEditTextMinLength(editCountry, 3)
                        ) {
                            // A blank state is stored as "NA", which bindAddress treats as no
                            // state, and a blank pin code is stored as "12345". City, country and
                            // street are trimmed, while state and pin code are stored as typed.
                            if (editState.getText().toString().equals("")) {
                                editingAddress.setState("NA");
                            } else {
                                editingAddress.setState(editState.getText().toString());
                            }
                            if (editPincode.getText().toString().equals("")) {
                                editingAddress.setPinCode("12345");
                            } else {
                                editingAddress.setPinCode(editPincode.getText().toString());
                            }
                            dialogView.findViewById(R.id.id_linear_address).setSelected(false);
                            editingAddress.setCity(editCity.getText().toString().trim());
                            editingAddress.setCountry(editCountry.getText().toString().trim());
                            editingAddress.setStreet(editAddressStreet.getText().toString().trim());

                            // An edit carries the original id over, which also restores it after
                            // applyPickedAddress has replaced editingAddress. Task 1 updates and
                            // task 0 adds.
                            if (modelAddress != null) {
                                editingAddress.setId(modelAddress.getId());
                                submitAddress(alertDialog, 1, editingAddress);

                            } else
                                submitAddress(alertDialog, 0, editingAddress);

                        } else {
                            dialogView.findViewById(R.id.id_linear_address).setSelected(false);
                        }

                    } else {
                        dialogView.findViewById(R.id.id_linear_address).setSelected(true);
                    }

                }
            }
        });
        // Only an existing address can be deleted; task 0 makes deleteAddressOrContact use the
        // address path.
        dialogView.findViewById(R.id.id_linear_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modelAddress != null)
                    deleteAddressOrContact(alertDialog, 0, modelAddress.getId());
            }
        });
        dialogView.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The location icon and the current-position button both use the device position; the map
        // button opens the picker instead.
        dialogView.findViewById(R.id.id_image_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickAddressLocation(true);
            }
        });
        dialogView.findViewById(R.id.id_button_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickAddressLocation(false);
            }
        });
        dialogView.findViewById(R.id.id_button_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.findViewById(R.id.id_button_current).setSelected(true);
                pickAddressLocation(true);
            }
        });
        // Submit stays enabled only while the street field holds text.
        editAddressStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0)
                    dialogView.findViewById(R.id.id_button_submit).setEnabled(true);
                else
                    dialogView.findViewById(R.id.id_button_submit).setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the add/edit contact dialog for a slot index and records selectedIndex for the later
     * callbacks. An edit works on a new ModelDualUtility holding the original id, code, number and
     * name, so the profile's list changes only when updateContact succeeds and swaps in this copy.
     * A new contact starts with country code 91 and a 10-character number limit.
     */
    private void showContactDialog(final ModelDualUtility modelDualUtility, final int index) {
        selectedIndex = index;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_contact, null);
        final AlertDialog alertDialog = new HelperDialogCommon().dialogHelper(dialogView, this);
        final TextView title = dialogView.findViewById(R.id.id_text_title);
        editContactNumber = dialogView.findViewById(R.id.id_edit_number);
        final CustomTextView countryCode = dialogView.findViewById(R.id.id_country_code);
        editContactName = dialogView.findViewById(R.id.id_edit_name);
        final Button submitButton = dialogView.findViewById(R.id.id_button_submit);
        if (modelDualUtility != null) {
            editContactNumber.setText(modelDualUtility.getValue());
            editContactName.setText(modelDualUtility.getName());
            editingContact = new ModelDualUtility(modelDualUtility.getId(), modelDualUtility.getCode(), modelDualUtility.getValue(), modelDualUtility.getName());

            // As with addresses, slot 0 has no delete option.
            if (index == 0) {
                dialogView.findViewById(R.id.id_linear_delete).setVisibility(View.GONE);
            } else {
                dialogView.findViewById(R.id.id_linear_delete).setVisibility(View.VISIBLE);
            }
            title.setText(R.string.string_dialog_title_edit_contact);
            submitButton.setText(R.string.string_button_name_update);
        } else {
            title.setText(R.string.string_dialog_title_add_contact);
            editingContact = new ModelDualUtility();
            editingContact.setCode(91);
            utility.setEditTextMaxLength(editContactNumber, 10);
        }
        countryCode.setText("+" + editingContact.getCode());

        dialogView.findViewById(R.id.id_image_phonebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoneContact();
            }
        });
        // Picking a country updates the working contact's code and the shown prefix. The number
        // limit becomes 10 for code 91 and 20 for any other code.
        dialogView.findViewById(R.id.id_linear_country_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryPicker.bindListener(new InterfaceParentHelpers.CountryPicker() {
                    @Override
                    public void getData(ModelDialog modelDialog) {
                        countryCode.setText(modelDialog.getCountryCodeWithPlus());
                        int code = modelDialog.getCountryCode();
                        editingContact.setCode(code);
                        if (code == 91)
                            utility.setEditTextMaxLength(editContactNumber, 10);
                        else
                            utility.setEditTextMaxLength(editContactNumber, 20);
                    }
                }).show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must pass checkEditTextEmpty, and the number must pass
                // checkContactEditTextEmpty for the current code, both returning false. Only then
                // are the typed values copied into editingContact.
                if (
                        !utility.checkEditTextEmpty(editContactName)
                                && !utility.checkContactEditTextEmpty(null, editContactNumber, editingContact.getCode())
                ) {
                    editingContact.setValue(editContactNumber.getText().toString());
                    editingContact.setName(editContactName.getText().toString());
                    // The original argument, not editingContact, decides between an add and an
                    // update.
                    if (modelDualUtility != null)
                        submitContact(alertDialog, 1, editingContact);
                    else
                        submitContact(alertDialog, 0, editingContact);

                }
            }
        });
        dialogView.findViewById(R.id.id_linear_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modelDualUtility != null)
                    deleteAddressOrContact(alertDialog, 1, modelDualUtility.getId());
            }
        });
        dialogView.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Shows the blood report dialog. Status 1 hides the file list. Statuses 2, 3 and 4 set the
     * title, description and button text, and status 4 hides the button. When a report name
     * exists, its file is looked up in the download folder and wrapped in reportAttachment, and a
     * single-row adapter routes open, download and stop actions to this activity. The button
     * closes the dialog and opens the edit screen for action 12 with "17" set.
     */
    private void showBloodReportDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_blood_report_missing, null);
        final AlertDialog alertDialog = new HelperDialogCommon().dialogHelper(dialogView, this);
        final TextView title = dialogView.findViewById(R.id.id_text_title);
        final Button button = dialogView.findViewById(R.id.id_button_submit);
        final TextView textViewDesc = dialogView.findViewById(R.id.id_text_description);
        if (profile.isBloodReportStatus() == 1) {
            dialogView.findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
        } else {
            // The broadcast manager is first obtained here; startDownload and the dismiss listener
            // both depend on it.
            broadcastManager = LocalBroadcastManager.getInstance(this);
            if (profile.isBloodReportStatus() == 3) {
                title.setText(R.string.string_text_blood_report_denied_title);
                textViewDesc.setText(R.string.string_text_blood_report_denied_description);
                button.setText(R.string.string_button_name_change_file);
            } else if (profile.isBloodReportStatus() == 2) {
                title.setText(R.string.string_text_blood_report_uploaded_title);
                textViewDesc.setText(R.string.string_text_blood_report_uploaded_description);
                button.setText(R.string.string_button_name_update_file);
            } else if (profile.isBloodReportStatus() == 4) {
                title.setText(R.string.string_text_blood_report_verified_title);
                textViewDesc.setText(R.string.string_text_blood_report_verified_description);
                button.setVisibility(View.GONE);
            }
            final String reportUrl = profile.getBloodReport();
            final HelperFileFormat fileFormat = new HelperFileFormat();
            final StoragePath path = new StoragePath();
            if (reportUrl != null) {
                // The extension is the text after the last dot, lower-cased; for example,
                // "scan.PDF" gives "pdf". A name with no dot yields the whole name lower-cased.
                final String attachmentExtension = reportUrl.substring(reportUrl.lastIndexOf(".") + 1).toLowerCase();


                int attachmentType;
                // Type 3 when HelperFileFormat accepts the extension, otherwise type 1.
                // getOpenAccess opens type 1 in the image viewer and opens other types only once
                // they are downloaded.
                attachmentType = fileFormat.isFileAvail(attachmentExtension) ? 3 : 1;
                File file = new File(path.setExtraFolderDownload(this), reportUrl);

                // An existing local copy is marked downloaded and shows its real size. Otherwise
                // the size slot reads "Available for download" and the row offers a download. Both
                // branches build the same remote location from the report name.
                if (file.exists()) {
                    reportAttachment = new ModelAttachment(0, file.getAbsolutePath(), "https://api.app.example/BloodReport/" + reportUrl, reportUrl, attachmentType, utility.getFileSize(file));
                    reportAttachment.setDownloaded(true);
                } else {
                    reportAttachment = new ModelAttachment(0, file.getAbsolutePath(), "https://api.app.example/BloodReport/" + reportUrl, reportUrl, attachmentType, "Available for download");

                }


                final RecyclerView recyclerView = dialogView.findViewById(R.id.id_recycler_view);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);
                fileAdapter = new RecyclerAdapterSingleFile(this, 0, reportAttachment, utility, new RecyclerAdapterSingleFile.InterfaceSingleFile() {
                    @Override
                    public void getOpenAccess(AppCompatImageView downloadingImageView) {
                        if (reportAttachment.getType() == 1)
                            ActivityViewImage.launchActivity(ActivityProfileEmergency.this, reportAttachment.getDownloadName(), true, downloadingImageView);
                        else if (reportAttachment.isDownloaded())
                            fileFormat.openFile(ActivityProfileEmergency.this, reportAttachment.getFileName());
                    }

                    @Override
                    public void getStartResponse(AppCompatImageView downloadingImageView) {
                        startDownload(downloadingImageView);
                    }

                    @Override
                    public void getStopResponse(AppCompatImageView downloadingImageView, AppCompatImageView pauseButton) {
                        confirmStopDownload(downloadingImageView, pauseButton);
                    }

                    @Override
                    public void getRemoveAccess(boolean remove) {

                    }

                    // Stored so releaseResources can remove the posted runnable; this needs
                    // pendingAnimations, which startDownload creates.
                    @Override
                    public void stopAnimations(AppCompatImageView downloadingImageView, int positionForAnimation) {
                        pendingAnimations.add(utility.stopImageViewAnimation(downloadingImageView, R.drawable.icon_vd_explore, positionForAnimation, animationHandler));
                    }
                });
                recyclerView.setAdapter(fileAdapter);
            } else {
                dialogView.findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
            }
        }
        dialogView.findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is closed before the edit screen opens, so its dismiss listener has
                // already unregistered the receiver.
                alertDialog.dismiss();
                startActivityForResult(new Intent(ActivityProfileEmergency.this, ActivityProfileEmergencyEdit.class).putExtra("14", 12).putExtra("17", 1).putExtra("13", profile), 1111);
            }
        });
        dialogView.findViewById(R.id.id_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The check matters when no report dialog has obtained the manager yet, as happens
                // when the status is 1.
                if (broadcastManager != null)
                    broadcastManager.unregisterReceiver(attachmentReceiver);
            }
        });
    }

    /**
     * Starts an address location lookup once checkPermission passes for request code 121.
     * isCurrent true uses the device position, and false opens the map picker. Map mode is
     * remembered in locationMode so that a grant in onRequestPermissionsResult resumes the same
     * way. A progress dialog opens before either path.
     */
    private void pickAddressLocation(boolean isCurrent) {
        if (!isCurrent)
            locationMode = 3;

        if (UtilityCheckPermission.checkPermission(this, 121)) {
            utility.showProgressDialog();
            if (isCurrent)
                requestCurrentLocation();
            else
                openMapPicker();
        }

    }

    /**
     * Opens the map picker under request 123 and disables the selected slot's address text.
     * onActivityResult enables it again whether or not an address came back.
     */
    private void openMapPicker() {
        startActivityForResult(new Intent(this, ActivityAddressPicker.class), 123);
        addressTexts[selectedIndex].setEnabled(false);

    }

    /**
     * Hands the coordinates to IntentGetAddress under "13", together with a
     * ResultReceiverFromService bound to this activity, so the found address returns through
     * onReceiveResult.
     */
    private void reverseGeocode(ModelAddress modelAddress) {
        utility.showProgressDialog();
        ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(), this);
        startService(new Intent(Intent.ACTION_SYNC, null, this, IntentGetAddress.class).putExtra("13", modelAddress).putExtra("RECEIVER", receiver));
    }

    private void restoreOrFetchProfile(Bundle bundle) {
        // Saved state holds the whole profile under "S" plus the simple class name,
        // "SActivityProfileEmergency", the same key onSaveInstanceState writes. A profile that had
        // loaded is bound without a network call, and the intent command, which already ran, is
        // not run again.
        final ModelEmergencyProfile saved = bundle != null ? (ModelEmergencyProfile) bundle.getParcelable("S" + ActivityProfileEmergency.class.getSimpleName()) : null;
        if (saved != null && saved.getName() != null) {
            profile = saved;
            bindProfileData();
        } else {
            // Without a connection, utility.openConnectionError() runs instead and nothing is
            // fetched.
            if (CheckConnection.checkConnection(this))
                fetchProfile();
            else
                utility.openConnectionError();
        }
    }

    // Estimates how many grid rows the items need from their text lengths
    private int countStringGridRows(ArrayList<String> strings) {
        int rows = 0;
        // Each item's length picks one branch, and the branch either starts a new row or fits the
        // item into the current one by changing lineSlots. For example, starting from 0 slots,
        // "Asthma" (6 characters) opens row 1 with 1 slot; a following 25-character item then
        // fits, leaving 4 slots and 1 row.
        for (int s = 0; s < strings.size(); s++) {
            final int length = strings.get(s).length();
            // Items longer than lineWidthHuge always start a row and set the count to 4, so
            // whatever item follows also starts a row.
            if (lineWidthHuge < length) {
                lineSlots = 4;
                rows += 1;
            } else if (isShortWidth(length)) {
                if (lineSlots == 0 || lineSlots >= 3) {
                    rows += 1;
                    lineSlots = 0;
                }
                lineSlots += 3;
            } else if (isMidWidth(length)) {
                if (lineSlots == 0 || lineSlots > 3) {
                    rows += 1;
                    lineSlots += 2;
                } else {
                    if (lineSlots >= 2)
                        lineSlots = 0;
                    else
                        lineSlots += 2;
                }
            } else {
                // Items of up to 10 characters, or exactly 20, start a row and add 1 when the
                // count is 0 or above 3. Otherwise a count of 3 drops to 0 and a count of 1 or 2
                // grows by 1, without a new row. For example, three 5-character items from 0 give
                // counts 1, 2 and 3 and a single row.
                if (lineSlots == 0 || lineSlots > 3) {
                    rows += 1;
                    lineSlots += 1;
                } else {
                    if (lineSlots >= 3)
                        lineSlots = 0;
                    else
                        lineSlots += 1;
                }
            }


        }
        // A non-empty list can return 0 when lineSlots carries over from an earlier list; for
        // example, a carried count of 2 and one 5-character item gives 0 rows. The callers raise 0
        // to 1.
        return rows;
    }

    /**
     * Same estimate as countStringGridRows, measured on each item's title and sharing the same
     * lineSlots field.
     */
    private int countDropDownGridRows(ArrayList<ModelMyDropDown> strings) {
        int rows = 0;
        for (int s = 0; s < strings.size(); s++) {
            final int length = strings.get(s).getTitle().length();
            if (lineWidthHuge < length) {
                lineSlots = 4;
                rows += 1;
            } else if (isShortWidth(length)) {
                if (lineSlots == 0 || lineSlots >= 3) {
                    rows += 1;
                    lineSlots = 0;
                }
                lineSlots += 3;
            } else if (isMidWidth(length)) {
                if (lineSlots == 0 || lineSlots > 3) {
                    rows += 1;
                    lineSlots += 2;
                } else {
                    if (lineSlots >= 2)
                        lineSlots = 0;
                    else
                        lineSlots += 2;
                }
            } else {
                if (lineSlots == 0 || lineSlots > 3) {
                    rows += 1;
                    lineSlots += 1;
                } else {
                    if (lineSlots >= 3)
                        lineSlots = 0;
                    else
                        lineSlots += 1;
                }
            }


        }
        return rows;
    }

    /**
     * Posts a new address built by submitAddress. The progress dialog and the address dialog close
     * on any response. Only "status" true counts as success: the server's "id" is stored on the
     * address, the address is appended to the profile's list (the list is created if needed) and
     * bound at selectedIndex. Appending at the end matches the slot because onClickAddAddress
     * passes the current list size as the index. Errors go to AddressSaveErrorListener with the
     * dialog, address and body.
     */
    final void postNewAddress(final AlertDialog dialog, final ModelAddress address, JSONObject jsonObject) {
        VolleyJsonObjectRequest volleyJsonObjectRequest = new VolleyJsonObjectRequest(1, "https://api.app.example/user/api/postemergencyprofileaddress", jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utility.closeProgressDialog();
                dialog.dismiss();
                try {
                    if (dataCheck(response, "status") && response.getBoolean("status")) {
                        AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callEmergencyExtraActions("AddressAdd");
                        L.toast(ActivityProfileEmergency.this, R.string.string_success_added, 1);
                        ArrayList<ModelAddress> addresses = profile.getArrayListAddress();
                        // A missing "id" throws here, which skips the list update and the binding;
                        // the exception is swallowed.
                        address.setId(response.getLong("id"));

                        if (addresses != null) {
                            addresses.add(address);
                        } else {
                            addresses = new ArrayList<>();
                            addresses.add(address);
                            profile.setArrayListAddress(addresses);
                        }

                        bindAddress(selectedIndex, address);

                    } else
                        L.toast(ActivityProfileEmergency.this, R.string.connection_something_went_wrong, 0);

                } catch (JSONException ignored) {
                }
            }
        }, new AddressSaveErrorListener(this, dialog, address, jsonObject));
        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyJsonObjectRequest);
    }

    /**
     * Posts a new contact to the given url. When "status" is true it stores the returned id,
     * appends the contact to the list (the list is created if needed) and binds it at
     * selectedIndex. The object bound is editingContact, which is the same object the submit
     * handler passed in as modelDualUtility. Errors go to ContactUpdateErrorListener with the
     * dialog, contact, url and body.
     */
    final void postNewContact(final AlertDialog dialog, final ModelDualUtility modelDualUtility, final String url, JSONObject jsonObject) {
        VolleyJsonObjectRequest volleyJsonObjectRequest = new VolleyJsonObjectRequest(1, url, jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utility.closeProgressDialog();
                dialog.dismiss();
                try {
                    if (dataCheck(response, "status") && response.getBoolean("status")) {
                        AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callEmergencyExtraActions("ContactAdd");
                        L.toast(ActivityProfileEmergency.this, R.string.string_success_added, 1);
                        ArrayList<ModelDualUtility> contacts = profile.getArrayListNumber();
                        modelDualUtility.setId(response.getLong("id"));

                        if (contacts != null) {
                            contacts.add(modelDualUtility);
                        } else {
                            contacts = new ArrayList<>();
                            contacts.add(modelDualUtility);
                            profile.setArrayListNumber(contacts);
                        }

                        bindContact(selectedIndex, editingContact);

                    } else
                        L.toast(ActivityProfileEmergency.this, R.string.connection_something_went_wrong, 0);

                } catch (JSONException ignored) {
                }
            }
        }, new ContactUpdateErrorListener(this, dialog, modelDualUtility, url, jsonObject));

        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyJsonObjectRequest);
    }

    /**
     * Sends an edited contact, whose listener receives only a response code, checked by
     * VolleyNeeds.checkResponseCode. On success the list entry at selectedIndex is replaced by the
     * edited copy and the slot is rebound. The dialog closes in either case, and errors go to
     * ContactSaveErrorListener.
     */
    final void updateContact(final AlertDialog dialog, final ModelDualUtility modelDualUtility, final String url, JSONObject jsonObject) {
        VolleyNetworkRequest volleyNetworkRequest = new VolleyNetworkRequest(2, url, jsonObject.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                utility.closeProgressDialog();
                dialog.dismiss();
                if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                    AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callEmergencyExtraActions("ContactEdit");
                    L.toast(ActivityProfileEmergency.this, R.string.string_success_updated, 1);
                    // Removing and then adding at the same index keeps the other entries in order.
                    // It needs an entry at selectedIndex, which exists when the dialog was opened
                    // from a stored contact.
                    profile.getArrayListNumber().remove(selectedIndex);
                    profile.getArrayListNumber().add(selectedIndex, modelDualUtility);
                    bindContact(selectedIndex, editingContact);
                } else
                    L.toast(ActivityProfileEmergency.this, R.string.connection_something_went_wrong, 0);

            }
        }, new ContactSaveErrorListener(this, dialog, modelDualUtility, url, jsonObject));
        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyNetworkRequest);
    }

    /**
     * Sends an edited address. When the response code passes, it replaces the list entry at
     * selectedIndex and rebinds that slot; errors go to AddressUpdateErrorListener with the
     * dialog, address and body.
     */
    final void updateAddress(final AlertDialog dialog, final ModelAddress modelAddress, JSONObject jsonObject) {
        AnalyticsFirebase.getInstance(this).callEmergencyExtraActions("AddressEdit");
        VolleyNetworkRequest volleyNetworkRequest = new VolleyNetworkRequest(2, "https://api.app.example/user/api/putemergencyprofileaddress", jsonObject.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                utility.closeProgressDialog();
                dialog.dismiss();
                if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                    AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callEmergencyExtraActions("AddressEdit");

                    L.toast(ActivityProfileEmergency.this, R.string.string_success_updated, 1);
                    profile.getArrayListAddress().remove(selectedIndex);
                    profile.getArrayListAddress().add(selectedIndex, modelAddress);
                    bindAddress(selectedIndex, modelAddress);
                } else
                    L.toast(ActivityProfileEmergency.this, R.string.connection_something_went_wrong, 0);
            }
        }, new AddressUpdateErrorListener(this, dialog, modelAddress, jsonObject));
        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyNetworkRequest);
    }

    /**
     * Builds the request body for an add (task 0) or an edit (task 1) and sends it through
     * postNewAddress or updateAddress. The address fields are nested under "address" with "house"
     * always empty, and "addressId" (0 for an add) and "addressType" are added. For example, an
     * edit of address 7 typed "Current" sends "addressId" 7 and "addressType" 1. A JSONException
     * stops filling the body, but the request is still sent with whatever was built.
     */
    private void submitAddress(final AlertDialog dialog, final int task, final ModelAddress modelAddress) {
        utility.showProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            item.put("streetName", modelAddress.getStreet());
            item.put("latitude", modelAddress.getLat());
            item.put("city", modelAddress.getCity());
            item.put("house", "");
            item.put("state", modelAddress.getState());
            item.put("country", modelAddress.getCountry());
            item.put("longitude", modelAddress.getLng());
            item.put("pincode", modelAddress.getPinCode());
            jsonObject.put("address", item);
            if (task == 0)
                jsonObject.put("addressId", 0);
            else
                jsonObject.put("addressId", modelAddress.getId());
            if (modelAddress.getType().equals(addressTypes[1]))
                jsonObject.put("addressType", 1);
            else
                jsonObject.put("addressType", 2);
        } catch (JSONException ignored) {
        }
        if (task == 0)
            postNewAddress(dialog, modelAddress, jsonObject);
        else
            updateAddress(dialog, modelAddress, jsonObject);
    }

    /**
     * Builds the body with "countryCode", "contact" and "type", where "type" is the contact's
     * name. Task 0 posts a new contact; any other task adds "contactId" and sends an update. Both
     * calls sit inside the try, so if building the body throws, the message is logged and no
     * request is sent.
     */
    private void submitContact(final AlertDialog dialog, final int task, final ModelDualUtility modelDualUtility) {
        utility.showProgressDialog();
        JSONObject object = new JSONObject();
        String url;
        try {
            object.put("countryCode", modelDualUtility.getCode());
            object.put("contact", modelDualUtility.getValue());
            object.put("type", modelDualUtility.getName());


            if (task == 0) {
                url = "https://api.app.example/user/api/postemergencyprofilecontact/";
                postNewContact(dialog, modelDualUtility, url, object);
            } else {
                object.put("contactId", modelDualUtility.getId());
                url = "https://api.app.example/user/api/putemergencyprofilecontact/";
                updateContact(dialog, modelDualUtility, url, object);
            }

        } catch (JSONException e) {
            L.log(e.getMessage());
        }
    }

    /**
     * Deletes an address (task 0) or a contact (any other task) by appending its id to the
     * matching delete path, with no body. DeleteResponseListener and DeleteErrorListener receive
     * the activity, task, dialog and id.
     */
    final void deleteAddressOrContact(final AlertDialog dialog, final int task, final long id) {
        utility.showProgressDialog();
        String url;
        if (task == 0) {
            url = "https://api.app.example/user/api/deleteemergencyprofileaddress/" + id;
            AnalyticsFirebase.getInstance(this).callEmergencyExtraActions("AddressDelete");
        } else {
            AnalyticsFirebase.getInstance(this).callEmergencyExtraActions("ContactDelete");

            url = "https://api.app.example/user/api/deleteemergencyprofilecontact/" + id;
        }


        VolleyNetworkRequest volleyNetworkRequest = new VolleyNetworkRequest(3, url, null, new DeleteResponseListener(this, task, dialog, id), new DeleteErrorListener(this, dialog, task, id));

        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyNetworkRequest);
    }

    /**
     * Loads the profile and hides the scroll view until bindProfileData reveals it. Read-only view
     * sends a body with "tag" "1" and, under "data", the value of the intent's "1" extra; the own
     * profile sends no body. A response goes to parseProfileResponse. An error shows a snackbar
     * whose retry calls this method again.
     */
    private void fetchProfile() {
        findViewById(R.id.id_scroll_view).setVisibility(View.GONE);
        utility.closeWithConnection();
        utility.startProgressBar();
        String url;
        String jsonObject = null;
        int method;
        if (isExternalView) {
            method = 1;
            url = "https://api.app.example/user/api/getemergencyprofilebyuhid";
            JSONObject object = new JSONObject();
            try {
                object.put("tag", "1");
                object.put("data", profile.getUhid());
            } catch (JSONException e) {
            }
            jsonObject = object.toString();
        } else {
            method = 0;
            url = "https://api.app.example/user/api/getemergencyprofile";
        }
        profileRequest = new VolleyJsonObjectRequest(method, url, jsonObject, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utility.closeProgressBar();
                parseProfileResponse(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int responseCode, String errorMessage) {
                utility.closeProgressBar();
                UtilityVolley.setVolleyErrorSnack(ActivityProfileEmergency.this, responseCode, errorMessage, lastRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        fetchProfile();
                    }
                });
            }
        });

        VolleyNeeds.getInstance().setVolleyExtraCalls(profileRequest);
    }

    /**
     * Asks the server to refresh the own profile. A passing response code shows a success snackbar
     * and relabels the refresh button "Profile Updated". A failing code or a network error offers
     * a retry that calls this method again. Nothing is fetched again, so the shown data stay as
     * they were.
     */
    private void refreshProfile() {
        utility.showProgressDialog();
        VolleyNetworkRequest volleyNetworkRequest = new VolleyNetworkRequest(1, "https://api.app.example/user/api/refreshemergencyprofile", null, new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                utility.closeProgressDialog();
                if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                    AnalyticsFirebase.getInstance(ActivityProfileEmergency.this).callProfileActions("Refresh");
                    MySnackBar.showSnackBarForMessage(ActivityProfileEmergency.this, R.string.string_success_profile_refresh);
                    ((Button) findViewById(R.id.id_button_refresh)).setText("Profile Updated");
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityProfileEmergency.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            refreshProfile();
                        }
                    });
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int responseCode, String errorMessage) {
                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityProfileEmergency.this, responseCode, errorMessage,lastRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        refreshProfile();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(volleyNetworkRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A map picker closed without a result only closes the progress dialog and re-enables the
        // address text. Other results are handled only for RESULT_OK, which closes any open
        // progress dialog first.
        if (requestCode == 123 && resultCode != RESULT_OK) {
            utility.closeProgressDialog();
            addressTexts[selectedIndex].setEnabled(true);
        }
        if (resultCode == RESULT_OK) {
            utility.closeProgressDialog();
            switch (requestCode) {
                case 1111:
                    // The edit screen returns the action it handled under "14" and a complete
                    // profile under "13", which replaces the shared model. Only the matching part
                    // is then rebound: actions 1, 12 and 13 repaint the health summary, 9 the
                    // notes, and any other action the medical lists and their buttons. Actions 1,
                    // 12 and 13 skip the success toast when the result's "17" boolean is true.
                    int item = data.getIntExtra("14", 0);

                    profile = data.getParcelableExtra("13");
                    switch (item) {
                        case 1:
                        case 12:
                        case 13:
                            if (!data.getBooleanExtra("17", false))
                                L.toast(this, R.string.string_snack_bar_success, 1);
                            bindHealthSummary();
                            break;
                        case 9:
                            L.toast(this, R.string.string_snack_bar_success, 1);

                            bindOtherDetails();
                            break;

                        default:
                            L.toast(this, R.string.string_snack_bar_success, 1);
                            bindMedicalLists();
                            updateSectionVisibility();
                            break;
                    }


                    break;
                // Re-enables the slot's address text and loads the picked address into the open
                // dialog.
                case 123:
                    addressTexts[selectedIndex].setEnabled(true);
                    applyPickedAddress(data.getParcelableExtra("13"));

                    break;

                // Reads the picked entry's number and display name. Spaces are removed; a leading
                // "+" is dropped and the rest is passed to CountryPicker.checkCountryCode. For
                // example, "+44 20 7946 0000" becomes "442079460000" before that call. The results
                // fill the number and name fields of the open contact dialog.
                case 1112:
                    final Uri result = data.getData();
                    if (result != null) {

                        String number = null;
                        String name = null;
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                        Cursor cursor = getContentResolver().query(result, projection, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int numberColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            number = cursor.getString(numberColumnIndex);
                            name = cursor.getString(nameColumnIndex);
                        }
                        // The cursor is closed whether or not it held a row.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (number != null) {
                            number = number.replaceAll(" ", "");
                            number=number.trim();
                            String substring=number.substring(0, 1);
                            if(substring.equals("+")) {
                                number = number.substring(1);
                                number = new CountryPicker(this).checkCountryCode(number);
                            }
                            editContactNumber.setText(number);
                        }
                        if (name != null) {
                            editContactName.setText(name);
                        }

                    }
                    break;

            }
        }
    }

    /**
     * Releasing happens before the normal back handling finishes the screen; onDestroy releases
     * again afterwards.
     */
    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    /**
     * Handles every control wired in setupClickListeners plus the profile picture. Without a
     * connection nothing happens at all, even for actions that only open a dialog. Edit buttons
     * use the same action codes as handleIntentCommand; for example, allergies open action 7.
     */
    @Override
    public void onClick(View v) {
        if (CheckConnection.checkConnection(this)) {
            switch (v.getId()) {
                case R.id.id_button_refresh:
                    refreshProfile();
                    break;
                case R.id.id_button_edit_chronic_medical:
                    openEditScreen(3);
                    break;
                case R.id.id_button_edit_surgeries:
                    openEditScreen(8);
                    break;
                case R.id.id_button_edit_allergies:
                    openEditScreen(7);
                    break;
                case R.id.id_button_edit_chronic_medication:
                    openEditScreen(4);
                    break;
                case R.id.id_button_edit_medicines:
                    openEditScreen(5);
                    break;
                case R.id.id_button_edit_genetics:
                    openEditScreen(6);
                    break;
                case R.id.id_button_edit_disorders:
                    openEditScreen(13);
                    break;
                case R.id.id_button_edit_details:
                    openEditScreen(9);
                    break;
                case R.id.id_button_edit_medical_common:
                    openEditScreen(1);

                    break;
                case R.id.id_button_edit_blood_details:
                    openEditScreen(12);
                    break;
                case R.id.id_button_add_report:
                    startActivityForResult(new Intent(this, ActivityProfileEmergencyEdit.class).putExtra("14", 12).putExtra("17", 1).putExtra("13", profile), 1111);

                    break;
                case R.id.id_text_blood_report:
                    showBloodReportDialog();
                    break;
                case R.id.id_image_blood_report:
                    showBloodReportDialog();
                    break;
                // These buttons index the lists directly, so each one expects its slot to hold an
                // entry.
                case R.id.id_image_address_edit_one:
                    if (profile.getArrayListAddress().get(0) == null) {
                        showAddressDialog(null, 0);
                    } else {
                        showAddressDialog(profile.getArrayListAddress().get(0), 0);
                    }
                    break;
                case R.id.id_image_address_edit_two:
                    showAddressDialog(profile.getArrayListAddress().get(1), 1);
                    break;
                case R.id.id_image_contact_edit_one:
                    showContactDialog(profile.getArrayListNumber().get(0), 0);
                    break;
                case R.id.id_image_contact_edit_three:
                    showContactDialog(profile.getArrayListNumber().get(2), 2);
                    break;
                case R.id.id_image_contact_edit_two:
                    showContactDialog(profile.getArrayListNumber().get(1), 1);
                    break;

                // Opens the picture full screen from the server's profile picture path joined with
                // the stored picture name.
                case R.id.id_image:
                    ActivityViewImage.launchActivity(ActivityProfileEmergency.this, "https://api.app.example/Images/ProfilePic/" + profile.getProfilePic(), true, v);

                    break;
            }
        }
    }

    /**
     * Opens an empty address dialog for the next free slot; for example, with one address stored
     * it targets slot 1. The address list must be non-null here.
     */
    public void onClickAddAddress(View view) {

        showAddressDialog(null, profile.getArrayListAddress().size());

    }

    /**
     * Same as for addresses; for example, with two contacts stored the new one goes to slot 2.
     */
    public void onClickAddContact(View view) {
        AnalyticsFirebase.getInstance(this).callEmergencyExtraActions("ContactAdd");

        showContactDialog(null, profile.getArrayListNumber().size());

    }

    /**
     * The own public profile opens only outside read-only view.
     */
    public void onClickMyProfile(View view) {
        if (!isExternalView)
            startActivity(new Intent(this, ActivityProfilePublic.class));
    }

    /**
     * The "1" extra fixes the mode for the screen's whole lifetime. The thresholds are set before
     * restoreOrFetchProfile because a restored profile is bound, grids included, within that same
     * call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityProfileEmergency.class.getSimpleName());
        setContentView(R.layout.main_activity_profile_emergency);
        profile = new ModelEmergencyProfile();
        // The profile starts as an empty model holding only the "1" extra, which fetchProfile
        // sends in read-only view.
        profile.setUhid(getIntent().getStringExtra("1"));
        isExternalView = profile.getUhid() != null;

        // utility must exist before restoreOrFetchProfile, which uses it for the connection error,
        // and before fetchProfile, which uses it for the progress bar.
        utility = new UtilityClass(this);

        FcmSharedPreference.getInstance(this).setActivityEmergencyMessage(null);

        setupToolbar();
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Fixed values, independent of the display metrics read above; lineWidthMid is derived as
        // half of lineWidthMax.
        lineWidthMax = 20;
        lineWidthMid = lineWidthMax / 2;
        lineWidthHuge = 30;

        restoreOrFetchProfile(savedInstanceState);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_emergency, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Home closes the screen and the search item opens ActivitySearchUsers; in every case the
     * result of the super call is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.id_menu_search) {
            startActivity(new Intent(this, ActivitySearchUsers.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the reverse lookup started in reverseGeocode. Result code 1 loads the found address
     * into the open dialog and 2 shows "Address not found"; other codes only close the progress
     * dialog.
     */
    @Override
    public void onReceiveResult(int requestCode, int resultCode, Bundle resultData) {
        utility.closeProgressDialog();
        switch (resultCode) {
            case 1:
                applyPickedAddress(resultData.getParcelable("13"));

                break;
            case 2:
                L.toast(this, "Address not found", 0);
                break;
        }
    }

    /**
     * Resumes the action that asked for a permission once it is granted. 121 reruns
     * pickAddressLocation in the mode stored in locationMode, and 125 reruns pickPhoneContact. A
     * denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 121:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (locationMode == 3) {
                        pickAddressLocation(false);
                    } else {
                        pickAddressLocation(true);
                    }
                }
                break;
            case 125:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoneContact();
                }
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("S" + ActivityProfileEmergency.class.getSimpleName(), profile);
    }


}
