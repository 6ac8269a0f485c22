/*
 * Shows the signed-in user's profile. It fetches the profile JSON with a GET request, copies the
 * required fields into a ModelProfile, then shows a QR code of the uhid, the uhid split into
 * groups, and the name, age and gender. After a configuration change the profile comes back from
 * the saved Bundle instead of being fetched again. When the edit screen reports changes through a
 * bound listener, the details are redrawn on restart. The QR bitmap is written to a storage file
 * after a permission check, and that file feeds the share sheet. Missing fields, a failed request
 * or no connection show an empty view whose button retries the fetch.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.extra.DialogInfo;
import ai.alleno.ui.main.extra.ShareData;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.SaveFileIntoMemo;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import tk.zalmelix.elements.circularimageview.CircularImageView;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Shared state flows one way: the request fills profile, profile drives the QR, the file and the
 * menu, and clearState tears it down on back or destroy.
 */
public class ActivityProfilePublic extends AppCompatActivity {
    //variables

    private Bitmap qrBitmap;
    /**
     * Progress-bar and clipboard helper; onCreate creates it before loadInitialProfile runs,
     * because fetchProfile uses it at once.
     */
    private UtilityClass utility;
    /**
     * Target file for the QR image, built in showProfileQr from the uhid; save and share both
     * write or read this same file.
     */
    private File shareFile;
    /**
     * Starts as an empty ModelProfile in onCreate. It is filled by applyProfileJson, or replaced
     * by the Bundle restore or the edit listener, and clearState sets it to null.
     */
    private ModelProfile profile;
    private CircularImageView profileImage;
    /**
     * Set by the edit-screen listener and read once in onRestart, which resets it along with
     * reloadOnRestart.
     */
    private boolean picChanged;
    private boolean reloadOnRestart;
    private VolleyJsonObjectRequest jsonRequest;
    /**
     * The in-flight profile GET, kept so clearState can cancel it when the screen is left.
     */
    private VolleyStringRequest profileRequest;

    /**
     * True only when the key exists and does not hold JSON null. An empty string still passes,
     * which is why the email check also compares against "".
     */
    private boolean dataCheck(JSONObject obj, String key) {
        return obj != null && obj.has(key) && !obj.isNull(key);
    }

    /**
     * Runs on back and on destroy. After it, profile is null, which is why onPrepareOptionsMenu
     * checks for null before reading the uhid.
     */
    private void clearState() {
        profile = null;
        qrBitmap = null;
        VolleyCancel.closeDefaultObject(profileRequest);
        VolleyCancel.closeDefaultObject(jsonRequest);

    }
    /**
     * Writes only when the permission check with code 122 passes; once that permission is granted,
     * onRequestPermissionsResult calls this method again. The showMessage flag is not read here.
     */
    private void saveQrImage(boolean showMessage) {
        if (UtilityCheckPermission.checkPermission(this, 122)) {
            //save image
            SaveFileIntoMemo.saveImage(qrBitmap, shareFile);
        }
    }

    /**
     * Encodes the text with ZXing into a BitMatrix and turns each dark module into a black pixel
     * and each light one into a white pixel. It returns null for null contents, for a format the
     * writer rejects, or when encoding fails. Callers must check for null.
     */
    private Bitmap generateQrBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        if (contents == null)return null;
        try {
            String contentsToEncode = contents;

            //set charset to utf-8
            Map<EncodeHintType, Object> hints = null;
            // A character-set hint is passed only when the text needs UTF-8; otherwise hints stays
            // null and the writer uses its default.
            String encoding = getCharsetHint(contentsToEncode);
            if (encoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            //get bit matrix
            BitMatrix result = new MultiFormatWriter().encode(contentsToEncode, format, img_width, img_height, hints);

            //store bit matrix value
            int width = result.getWidth();
            int height = result.getHeight();
            // Pixels are stored row by row, so index = y * width + x; in an 800 by 800 matrix,
            // module (3, 2) lands at 2 * 800 + 3 = 1603.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            //create bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // ARGB_8888 stores each colour int unchanged, so setPixels can copy the array straight
            // in, using width as the stride.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;

        } catch (WriterException e) {
            return null;

        }
    }

    /**
     * Shows the empty view and wires its button to fetchProfile, so every failure path gets the
     * same retry. It does not hide the profile layout.
     */
    private void showEmptyInbox() {
        findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);

        findViewById(R.id.id_button_inbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchProfile();
            }
        });
    }

    /**
     * Returns "UTF-8" at the first char above 0xFF, which is outside the ISO-8859-1 range, and
     * null otherwise; "abc" gives null, while text containing U+0101 gives UTF-8.
     */
    private static String getCharsetHint(CharSequence contents) {
        // Check for non ISO-8859-1 characters
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Uses the picture stored in shared preferences, not the fetched profile. It also caches the
     * view that applyProfileJson and onRestart use later.
     */
    private void loadProfilePicture() {
        profileImage = findViewById(R.id.id_image_user);
        DownloadImage.downloadProfilePic(this, ClassSharedPreference.getInstance().getProfilePicture(), profileImage);
    }

    /**
     * Requires a non-null profile and shows the QR only when a uhid is present. The grouped text
     * expects at least 16 characters: "ABCD1234EFGH5678" becomes "ABCD - 1234 - EFGH - 5678".
     */
    private void showProfileQr() {
        if (profile.getUhid() != null) {
            //set visibility
            findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
            findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);

            //set qr code
            ImageView barImage = findViewById(R.id.id_image_bar);
            // The QR content is the deep-link prefix constant followed by the uhid, requested at
            // 800 by 800.
            qrBitmap = generateQrBitmap(ai.alleno.keys.AppAttributes.DEEP_URL_EMERGENCY_GHID + profile.getUhid(), BarcodeFormat.QR_CODE, 800, 800);
            if (qrBitmap != null)barImage.setImageBitmap(qrBitmap);

            //set bar text
            TextView barText = findViewById(R.id.id_text_bar);
            barText.setText(profile.getUhid().substring(0, 4) + " - " + profile.getUhid().substring(4, 8) + " - " + profile.getUhid().substring(8, 12) + " - " + profile.getUhid().substring(12, 16));

            //save image in path
            shareFile = new StoragePath().createFileForExtra(this, "Health_" + profile.getUhid() + ".jpg");

            //save image
            saveQrImage(true);

            //set menu
            invalidateOptionsMenu();

        } else {
            showEmptyInbox();
        }
    }

    /**
     * Age is derived from the dob by HelperTime. A gender code of 1 gives male, 2 gives female and
     * any other value gives other. Age 30 with code 2 shows "30 <year old>/<female>", and the age
     * is also stored in shared preferences.
     */
    private void showProfileDetails() {
        //set name
        ((TextView) findViewById(R.id.id_text_name)).setText(profile.getName());

        //set age sex
        TextView ageText = findViewById(R.id.id_text_other);
        int age = HelperTime.getInstance().getAge(profile.getDob());
        String gender;
        if (profile.getGender() == 1)
            gender = getString(R.string.string_text_gender_male);
        else if (profile.getGender() == 2)
            gender = getString(R.string.string_text_gender_female);
        else
            gender = getString(R.string.string_text_gender_other);
        String ageGender = age + " " + getString(R.string.string_text_year_old) + "/" + gender;
        ClassSharedPreference.getInstance().saveAge(age);
        ageText.setText(ageGender);
    }

    /**
     * A null response does nothing. Any exception while parsing is swallowed, so bad JSON leaves
     * the screen as it was, with the progress bar already closed by the caller.
     */
    private void applyProfileJson(String response) {
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                // The five keys mobile, name, countryCode, dob and gender are all required. If any
                // one is missing or null, only the empty view is shown and profile keeps its
                // earlier values.
                if (dataCheck(object, "mobile") && dataCheck(object, "name") && dataCheck(object, "countryCode") && dataCheck(object, "dob") && dataCheck(object, "gender")) {
                    profile.setName(object.getString("name"));
                    profile.setCountryCode(object.getInt("countryCode"));
                    profile.setNumber(object.getString("mobile"));
                    profile.setDob(object.getString("dob"));
                    if (dataCheck(object, "email") && !object.getString("email").equals(""))
                        profile.setEmail(object.getString("email"));
                    if (dataCheck(object, "emailActivationStatus"))
                        profile.setVerified(object.getBoolean("emailActivationStatus"));
                    if (dataCheck(object, "uhid")) {
                        profile.setUhid(object.getString("uhid"));
                        new HelperAppIndexing().uhidIndexing(this, object.getString("uhid"));
                    }
                    if (dataCheck(object, "profilePic")) {
                        profile.setProfilePic(object.getString("profilePic"));
                    }
                    // Full-size viewing is enabled only when a non-empty picture name is known;
                    // the image URL is the server path plus that name.
                    if (profile.getProfilePic() != null && !profile.getProfilePic().equals("")) {
                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityViewImage.launchActivity(ActivityProfilePublic.this, "https://api.health.example/Images/ProfilePic/" + profile.getProfilePic(), true, v);
                            }
                        });
                    }
                    profile.setGender(object.getInt("gender"));
                    // The doctor flag is set only when all three keys are present and isDoctor is
                    // true. Otherwise the profile's earlier doctor values stay as they were.
                    if (dataCheck(object, "doctorType") && dataCheck(object, "doctorTypeName") && dataCheck(object, "isDoctor") && object.getBoolean("isDoctor")) {
                        profile.setDoctor(true);
                        profile.setModelMyDoctorType(new ModelMyDropDown(object.getString("doctorTypeName"), object.getString("doctorType")));
                    }

                    //check address--------------------------------------------------------------------
                    ModelAddress modelAddress = new ModelAddress();
                    // addressId is read on its own. The five core address fields are stored
                    // together only when all are present, and only that case marks the address as
                    // present in preferences. The address is attached whenever the key exists,
                    // even if incomplete.
                    if (dataCheck(object, "address")) {
                        JSONObject jsonObject = object.getJSONObject("address");
                        if (dataCheck(jsonObject, "addressId"))
                            modelAddress.setId(jsonObject.getLong("addressId"));
                        if (dataCheck(jsonObject, "state") && dataCheck(jsonObject, "streetName") && dataCheck(jsonObject, "city") && dataCheck(jsonObject, "country") && dataCheck(jsonObject, "pincode")) {
                            ClassSharedPreference.getInstance().commonDataHasAddress(true);
                            modelAddress.setState(jsonObject.getString("state"));
                            modelAddress.setStreet(jsonObject.getString("streetName"));
                            modelAddress.setCountry(jsonObject.getString("country"));
                            modelAddress.setCity(jsonObject.getString("city"));
                            modelAddress.setPinCode(jsonObject.getString("pincode"));
                            if (dataCheck(jsonObject, "house"))
                                modelAddress.setHouse(jsonObject.getString("house"));
                            else
                                modelAddress.setHouse("");
                        }
                        profile.setModelAddress(modelAddress);
                    }

                    //set shared preference
                    ClassSharedPreference.getInstance().setUserDetails(profile);

                    //show uhid
                    showProfileQr();

                    //show custom profile
                    showProfileDetails();
                } else {
                    showEmptyInbox();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void setupToolbar() {
        //set tool bar
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_my_profile, this);
    }

    /**
     * A non-null Bundle means the screen is being recreated. The profile saved under "S" in
     * onSaveInstanceState is shown without a network call.
     */
    private void loadInitialProfile(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("S");

            //show uhid
            showProfileQr();

            //show custom profile
            showProfileDetails();
        } else {
            // Without a connection, nothing is requested and the empty view shows the network
            // message.
            if (CheckConnection.checkConnection(this)) {
                fetchProfile();
            } else {
                // The empty view's Try again loads the profile once a connection returns.
                showEmptyInbox();
                ((TextView) findViewById(R.id.id_text_message)).setText(R.string.string_inbox_network);
            }
        }
    }

    /**
     * Shows the progress bar, then sends the GET and passes it to VolleyNeeds to run. On success,
     * the progress bar closes before parsing. On error, the empty view and an error snackbar
     * appear, and the snackbar's restart callback calls this method again.
     */
    private void fetchProfile() {
        utility.closeWithConnection();
        utility.startProgressBar();
        // method 0 is GET
        profileRequest = new VolleyStringRequest(0, "https://api.health.example/user/api/getuserprofile", null, new VolleyResponse.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //close progress
                utility.closeProgressBar();

                //show response
                applyProfileJson(response.toString());

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int type, String exception) {
                showEmptyInbox();

                //close progress
                utility.closeProgressBar();

                //volley error msg
                UtilityVolley.setVolleyErrorSnack(ActivityProfilePublic.this, type, exception, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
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
     * When the share sheet is open, the first back press only dismisses it; a second press clears
     * state and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (shareFiles.isVisible()) {
            shareFiles.dismiss();

        } else {
            clearState();
            super.onBackPressed();
        }
    }

    public void onClickFinger(View view) {
    }

    /**
     * Needs a loaded profile, because it copies the uhid.
     */
    public void onClickCopy(View view) {
        AnalyticsFirebase.getInstance(this).callProfileActions("Copy");
        utility.copyToClipboard(getString(R.string.string_clipboard_bar_code), profile.getUhid());
    }

    public void onClickDownload(View view) {
        AnalyticsFirebase.getInstance(this).callProfileActions("Download");
        saveQrImage(true);
    }

    public void onClickInfo(View view) {
        new DialogInfo().startDialogInfo("GHID", getString(R.string.string_info_uhid), this);
    }

    /**
     * Hands the current profile to the account screen as an extra; the menu item calls this method
     * with a null view.
     */
    public void onClickMyAccount(View view) {
        AnalyticsFirebase.getInstance(this).callProfileActions("MyAccount");
        startActivity(new Intent(this, ActivityMyAccount.class).putExtra("13", profile));
    }

    /**
     * Uses permission code 130. Once granted, onRequestPermissionsResult calls this method again,
     * which saves the QR file before handing it to the share sheet with the uhid link and title.
     */
    public void onClickShare(View view) {
        AnalyticsFirebase.getInstance(this).callProfileActions("Share");
        if (UtilityCheckPermission.checkPermission(this, 130)) {
            saveQrImage(false);
            shareFiles.shareThings(getSupportFragmentManager(), shareFile, new ShareData().getUrlForUhid(), new ShareData().getUhidTitle());
        }
    }

    /**
     * Created at the end of onCreate; onBackPressed reads it, so it depends on onCreate having
     * finished.
     */
    private LibraryShareFiles shareFiles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for analytics report
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityProfilePublic.class.getSimpleName());

        //set content view
        setContentView(R.layout.main_activity_public_profile);

        //toolbar
        setupToolbar();

        //profile picture
        loadProfilePicture();

        //define
        profile = new ModelProfile();
        utility = new UtilityClass(this);

        //lib
        ActivityProfilePublicEdit.bindListener(new InterfaceParentHelpers.InterfaceProfile() {
            @Override
            public void getProfileResponse(ModelProfile profile, boolean picChanged) {
                ActivityProfilePublic.this.picChanged = picChanged;
                ActivityProfilePublic.this.profile = profile;
                reloadOnRestart = true;
            }
        });

        //show user profile
        loadInitialProfile(savedInstanceState);

        //share library
        shareFiles = new LibraryShareFiles();
        shareFiles.setThings(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        //clear state
        clearState();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and the account item opens the account screen. Both cases still
        // pass the item on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.id_menu_my_account:
                onClickMyAccount(null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows My account only once a uhid is known. When profile is null, the item keeps its
        // current visibility.
        if (profile != null) {
            if (profile.getUhid() == null) {
                menu.findItem(R.id.id_menu_my_account).setVisible(false);
            } else {
                menu.findItem(R.id.id_menu_my_account).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Code 122 retries the save and code 130 retries
        // the share.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 122:
                    saveQrImage(true);
                    break;

                case 130:
                    onClickShare(null);
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After an edit, the picture is downloaded again only if it changed, and both flags are
        // reset. Only the name, age and gender are redrawn, not the QR.
        if (reloadOnRestart) {
            if (picChanged) {
                //change profile picture
                DownloadImage.downloadProfilePic(this, ClassSharedPreference.getInstance().getProfilePicture(), profileImage);
            }
            picChanged = false;
            reloadOnRestart = false;
            //show profile
            showProfileDetails();
        }
    }

    @Override
    protected void onResume() {
        // Closes the screen whenever it comes back while the user is logged out.
        super.onResume();

        //check for login
        if (!MyApplication.isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the profile under "S", the key loadInitialProfile reads after recreation.
        super.onSaveInstanceState(outState);

        //save data
        outState.putParcelable("S", profile);
    }

}
