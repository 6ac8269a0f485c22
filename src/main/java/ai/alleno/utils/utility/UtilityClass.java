/*
 * Per-screen helper bound to one Activity and, optionally, a root view. When a root view is given
 * (second constructor), every view lookup goes through it; otherwise it goes through the
 * activity's content. The validators focus and colour the field, show a snackbar or toast, and
 * return either a boolean (true means the input failed) or a string resource id, where 0 means no
 * error. It also drives three progress indicators that share state: a ProgressDialog built in each
 * constructor, an animated image remembered by the startProgressBar methods, and a
 * SwipeRefreshLayout remembered by setSwipeRefreshLayout. closeProgressBar clears the last two.
 */
package ai.alleno.utils.utility;

import ai.alleno.R;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.custom.BottomOffsetDecoration;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tk.zalmelix.volley.helpers.CheckOs;

public class UtilityClass {


    /**
     * Supplies resources, system services and the fallback for view lookups. Both constructors
     * require it.
     */
    private Activity activity;
    /**
     * Created by setProgressDialog in each constructor. showProgressDialog(title, message)
     * replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until setSwipeRefreshLayout runs. stopSwipeRefreshing tolerates null, but
     * startSwipeRefreshing does not.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null when the single-argument constructor is used. When set, every findViewById call here
     * searches this view instead of the activity.
     */
    private View rootView;
    /**
     * Remembers the last image animated by startProgressBarBottom or startProgressBarById, so that
     * closeProgressBar can blank and hide it.
     */
    private AppCompatImageView progressImage;

    public UtilityClass(Activity activity) {
        this.activity = activity;
        // Must run after activity is assigned, because the dialog is built from it.
        setProgressDialog();
    }

    public UtilityClass(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        // Same ordering as the other constructor: activity has to be set before the dialog is
        // created.
        setProgressDialog();
    }


    /*
     * Method To true if Minimum length is passed
     * else false
     * with simple text
     * */

    private boolean validateMinLength(EditText editText, int color, int pass) {
        // Returns true when the text is shorter than pass. For example, with pass 10 and 7
        // characters it selects the field, focuses it, turns the text red and returns true.
        // Otherwise it clears the selection, applies the given colour resource and returns false.
        if (editText.getText().length() < pass) {
            editText.requestFocus();
            editText.setSelected(true);
            editText.setTextColor(activity.getResources().getColor(R.color.colorErrorMessage));
            return true;
        } else {
            editText.setSelected(false);
            editText.setTextColor(activity.getResources().getColor(color));
            return false;
        }
    }

    /*
     * Method to check Editext is Empty
     * With A Message
     * */

    private boolean validateNotEmpty(EditText editText, int color) {
        // Returns true when the text is empty. The failure path leaves the text colour unchanged,
        // and the success path does not clear the selected state.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            MySnackBar.showSnackBarForMessage(activity, R.string.string_message_cant_empty);
            editText.requestFocus();
            editText.setSelected(true);
            return true;
        } else {
            editText.setTextColor(activity.getResources().getColor(color));
            return false;
        }
    }

    /*
     * Method To true if Minimum length is passed
     * else false
     * with error Message
     * */
    private boolean validateMinLengthWithMessage(EditText editText, int color, int pass) {
        // Same rule as validateMinLength, but it also shows a snackbar built from the count. For
        // example, pass 5 gives "Please enter minimum 5 Characters".
        if (editText.getText().length() < pass) {
            MySnackBar.showSnackBarForMessage(activity, "Please enter minimum " + pass + " Characters");
            editText.requestFocus();
            editText.setSelected(true);
            editText.setTextColor(activity.getResources().getColor(R.color.colorErrorMessage));
            return true;
        } else {
            editText.setSelected(false);
            editText.setTextColor(activity.getResources().getColor(color));
            return false;
        }
    }


    private void stopSwipeRefreshing() {
        // Does nothing when no swipe layout has been bound or when it is not currently refreshing.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // If the service is unavailable, the MemoryInfo keeps its default fields, so lowMemory
        // reads false.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    /**
     * Returns 0 on success or the string resource id of the first failed check. The checks run in
     * order: empty, leading zero, then (only for requiredCode 91) length 10 and first digit 6–9.
     * With 91, "9876543210" gives 0 and "12345" gives the length error. With any other code,
     * "12345" passes.
     */
    private int validateContactNumber(ScrollView scrollView, EditText editText, int requiredCode) {
        String number = editText.getText().toString();
        int messageCode;
        if (TextUtils.isEmpty(number)) {
            messageCode = R.string.string_message_cant_empty;
            showValidationError(editText, scrollView, messageCode);
            return messageCode;
        } else if (number.startsWith("0")) {
            messageCode = R.string.string_message_error_without_zero;
            showValidationError(editText, scrollView, messageCode);
            return messageCode;
        } else {
            if (requiredCode == 91) {
                /*
                 * If indian Number
                 * */
                if (number.length() != 10) {
                    messageCode = R.string.string_message_error_number_length;
                    showValidationError(editText, scrollView, messageCode);
                    return messageCode;
                } else if (!number.startsWith("7") && !number.startsWith("6") && !number.startsWith("8") && !number.startsWith("9")) {
                    messageCode = R.string.string_message_number_should_be;
                    showValidationError(editText, scrollView, messageCode);
                    return messageCode;
                }
            }

            /*
             * If All well
             * Exit Swit No Error
             * */
            editText.setTextColor(activity.getResources().getColor(R.color.colorTextSuccess));
            return 0;
        }
    }

    /**
     * Returns 0 or a string resource id. Emptiness is checked first, then Android's
     * Patterns.EMAIL_ADDRESS must match the whole text.
     */
    private int validateEmail(ScrollView scrollView, EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            int messageCode = R.string.string_message_cant_empty;
            showValidationError(editText, scrollView, messageCode);
            return messageCode;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
            int messageCode = R.string.string_message_email_incorrect;
            showValidationError(editText, scrollView, messageCode);
            return messageCode;
        } else {
            /*
             * If All well
             * Exit Swit No Error
             * */
            editText.setTextColor(activity.getResources().getColor(R.color.colorTextSuccess));
            return 0;
        }
    }

    /**
     * Returns 0 or a string resource id, and shows its own snackbar instead of going through
     * showValidationError. An empty password reddens the hint. A password of 1–5 characters, such
     * as "abc12", reddens the text instead.
     */
    private int validatePassword(TextInputEditText editText, int color) {
        String password = editText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            MySnackBar.showSnackBarForMessage(activity, R.string.string_message_cant_empty);
            editText.requestFocus();
            editText.setHintTextColor(activity.getResources().getColor(R.color.colorErrorMessage));
            return R.string.string_message_cant_empty;
        } else if (password.length() < 6) {
            editText.requestFocus();
            MySnackBar.showSnackBarForMessage(activity, R.string.string_message_error_pass_length);
            editText.setTextColor(activity.getResources().getColor(R.color.colorErrorMessage));
            return R.string.string_message_error_pass_length;
        } else {
            /*
             * If All well
             * Exit Swit No Error
             * */
            editText.setTextColor(activity.getResources().getColor(color));
            return 0;
        }
    }

    private void showValidationError(EditText editText, ScrollView scrollView, int errorMessage) {
        // Only the "can't be empty" message goes to a snackbar; every other message goes to a
        // toast through L.
        if (errorMessage == R.string.string_message_cant_empty) {
            MySnackBar.showSnackBarForMessage(activity, errorMessage);
        } else {
            L.toast(activity, activity.getString(errorMessage), Toast.LENGTH_SHORT);
        }

        if (scrollView != null) {
            // Scrolls the form to the top before requesting focus on the field. The scroll is
            // skipped when no ScrollView is passed.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }

        editText.requestFocus();
    }


    /*
     * Method To Check Minimum Length of Address Edittext
     * or other fiels which should be multiline
     * */
    public boolean checkAddressEditTextMinLength(EditText editText, int pass) {
        // Returns true when the text is shorter than pass. No message is shown; only colour and
        // selection change.
        return validateMinLength(editText, R.color.colorTextSuccess, pass);
    }

    public boolean checkContactEditTextEmpty(@Nullable ScrollView scrollView, EditText editText, int requiredCode, CustomTextView errorMessage) {

        // Validation already showed the message. This overload additionally fills and reveals the
        // label, which it never hides again on success.
        int messageCode = validateContactNumber(scrollView, editText, requiredCode);

        if (messageCode == 0) {
            // Overrides the success colour that validateContactNumber just applied, leaving the
            // text white.
            editText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            editText.setSelected(false);
            return false;
        } else {
            editText.setSelected(true);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(messageCode);
            return true;
        }
    }

    public boolean checkContactEditTextEmpty(@Nullable ScrollView scrollView, EditText editText, int requiredCode) {
        // True means the number failed. The message has already been shown by
        // validateContactNumber.
        return validateContactNumber(scrollView, editText, requiredCode) != 0;
    }


    /*
     * Method To Simply Return If Edittext Is Empty Else not
     *
     * */
    public boolean checkEditTextEmpty(EditText editText) {
        // True when empty; on success the text turns the success colour.
        return validateNotEmpty(editText, R.color.colorTextSuccess);
    }

    /*
     * Method To Simply Return If Edittext Is Empty Else not
     *
     * but Color is White no need for Theme
     * Change Later
     *
     * */
    public boolean checkEditTextEmptyWhite(EditText editText) {
        // Same as checkEditTextEmpty, but a valid field is coloured white.
        return validateNotEmpty(editText, R.color.colorWhite);
    }

    /*
     * Method To true if it is lower to Minimum length is passed
     * else false
     * */
    public boolean checkEditTextMinLength(EditText editText, int pass) {
        // True when shorter than pass; a snackbar states the required count.
        return validateMinLengthWithMessage(editText, R.color.colorTextSuccess, pass);
    }

    public boolean checkEmailEditTextEmpty(ScrollView scrollView, EditText editText, CustomTextView errorMessage) {
        // On failure the resource id from validateEmail is written into the label and the label is
        // made visible. On success the label is left as it was.
        int messageCode = validateEmail(scrollView, editText);

        if (messageCode == 0) {
            editText.setSelected(false);
            return false;
        } else {
            editText.setSelected(true);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(messageCode);
            return true;
        }
    }

    public boolean checkEmailEditTextEmpty(ScrollView scrollView, EditText editText) {
        return validateEmail(scrollView, editText) != 0;
    }


    /*
     * Check If the name contains any of the following words
     * special
     * */
    public boolean checkNumberForSpecial(String toCheck, EditText editText) {
        // Matches any character other than ASCII letters, digits and the space. For example,
        // "john_doe" finds "_", so the field is selected, a snackbar appears and the method
        // returns true.
        String patternSpecial = "[^a-zA-Z0-9 ]";
        Pattern pattern = Pattern.compile(patternSpecial, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(toCheck);
        if (matcher.find()) {
            editText.setSelected(true);
            MySnackBar.showSnackBarForMessage(activity, R.string.string_toast_username_special);
            return true;
        } else {
            editText.setSelected(false);
            return false;
        }
    }

    public boolean checkPasswordEditTextEmpty(TextInputEditText editText) {
        // True when the password is empty or shorter than 6 characters.
        return validatePassword(editText, R.color.colorTextSuccess) != 0;
    }

    public boolean checkPasswordEditTextEmpty(TextInputEditText editText, CustomTextView errorMessage) {
        // Like the single-argument overload, but on failure the label is also filled and shown.
        int messageCode = validatePassword(editText, R.color.colorTextSuccess);

        if (messageCode == 0) {
            editText.setSelected(false);
            return false;
        } else {
            editText.setSelected(true);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(messageCode);
            return true;
        }
    }

    public boolean checkPasswordEditTextEmptyWhite(TextInputEditText editText, CustomTextView errorMessage) {
        // White-text variant. Unlike the other overload, it never changes the field's selected
        // state.
        int messageCode = validatePassword(editText, R.color.colorWhite);

        if (messageCode == 0) {
            return false;
        } else {
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(messageCode);
            return true;
        }
    }

    public boolean checkResponseCode(NetworkResponse networkResponse) {
        // Accepts only 2xx codes: 204 gives true, while 199 and 304 give false.
        int statusCode = networkResponse.statusCode;
        return statusCode > 199 && statusCode < 300;
    }

    /*
     * Check If the name contains a white Spaces
     * */
    public int checkSpace(String toCheck) {
        // The character class matches any single whitespace character. Returns the "contains
        // space" resource id, or 0 when none is found.
        String patternSpaceSpecial = "[\\s\\s]";
        Pattern pattern = Pattern.compile(patternSpaceSpecial, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(toCheck);
        if (matcher.find()) {
            return R.string.string_toast_username_with_space;
        }
        return 0;
    }

    public int checkSpecial(String toCheck) {
        // Same character class as checkNumberForSpecial, but it only returns a resource id or 0
        // and touches no views.
        String patternSpecial = "[^a-zA-Z0-9 ]";
        Pattern pattern = Pattern.compile(patternSpecial, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(toCheck);
        if (matcher.find()) {
            return R.string.string_toast_username_special;
        } else {
            return 0;
        }
    }

    public String cleanString(String inputString) {
        // Trims, then removes every space, apostrophe and comma. For example, " 1,234 'a' "
        // becomes "1,234 'a'", then "1,234'a'", then "1,234a", then "1234a".
        return inputString.trim()
                .replaceAll(" ", "")
                .replaceAll("'", "")
                .replaceAll(",", "");
    }

    public void closeProgressBar() {
        View progress;
        // The card is optional in a layout, so the lookup result is null-checked before hiding it.
        if (rootView == null) {
            progress = activity.findViewById(R.id.id_card_progress_bar);
        } else {
            progress = rootView.findViewById(R.id.id_card_progress_bar);
        }

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        // Clearing the drawable stops the animated image from showing. The field keeps pointing at
        // the view for the next start.
        if (progressImage != null) {
            progressImage.setImageDrawable(null);
            progressImage.setVisibility(View.GONE);
        }
        // Swipe refreshing is stopped here as well, so one call clears all indicators held by this
        // object.
        stopSwipeRefreshing();
    }

    public void closeProgressDialog() {
        // Dismisses whichever dialog the field currently holds, including one created by
        // showProgressDialog(title, message).
        progressDialog.dismiss();
    }

    public void closeProgressSwipe() {
        closeProgressBar();
        // closeProgressBar already stopped refreshing, so this second call finds nothing to do.
        stopSwipeRefreshing();
    }

    public void closeWithConnection() {
        /*
         *
         * This is on common Button Click
         * to remove the connection
         * Error
         * where it is onclickListener is a common
         * Button
         * Among All fragments
         * */
        if (rootView != null) {
            // Hides the connection-error block that openConnectionError shows. The view must exist
            // in the layout, since the lookup result is used without a null check.
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.GONE);
        }
    }

    public void copyToClipboard(String label, String urlString) {
        // The toast is shown only when the clipboard service was obtained and the clip was set.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, urlString);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            L.toast(activity, activity.getString(R.string.string_toast_url_copied), Toast.LENGTH_LONG);
        }
    }

    public boolean dataCheck(JSONObject jsonObject, String key) {
        // False for a null object, a missing key, or a JSON null value. For example, {"a":null}
        // with key "a" gives false.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    public boolean doSomethingMemoryIntensive() {
        // Before doing something that requires a lot of memory,
        // check to see whether the device is in a low memory state.
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();

        // Returns true unless the system reports low memory; in that case it shows a toast and
        // returns false.
        if (!memoryInfo.lowMemory) {
            // Do memory intensive work ...
            return true;
        } else {
            L.toast(activity, "Sorry you are running with low Memmory");
            return false;
        }
    }

    public boolean getBuildVersionUpM() {
        // Tests for API level 21 or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public String getFileSize(File file) {
        // Under 1024 bytes the result is in bytes, and from 1 MiB upward it is whole truncated Mb
        // (5,500,000 bytes gives "5 Mb"). In between, kb ≤ 100 prints as Kb. Above 100 KB, mb is 0
        // because kb is below 1024, and the first digit of kb follows the point: 512,000 bytes
        // gives kb 500 and "Size : 0.5 Mb".
        long bytes = file.length();
        if (bytes >= 1024 * 1024) {
            return "Size : " + (bytes / 1024) / 1024 + " Mb";
        } else if (bytes < 1024) {
            return "Size : " + bytes + " bytes";
        } else {
            long kb = bytes / 1024;
            if (kb > 100) {
                long mb = kb / 1024;
                long kbLeft = kb % 1024;
                //file is able to get exact 0 in MB like 4.0MB
                if (kbLeft != 0) {
                    String s = String.valueOf(kbLeft);
                    return "Size : " + mb + "." + s.substring(0, 1) + " Mb";
                } else {
                    return "Size : " + mb + " Mb";
                }
            } else {
                return "Size : " + kb + " Kb";
            }
        }
    }

    public String getFileSize(long bytes) {
        // Same branching as the File overload, applied to a raw byte count.
        if (bytes >= 1024 * 1024) {
            return "Size : " + (bytes / 1024) / 1024 + " Mb";
        } else if (bytes < 1024) {
            return "Size : " + bytes + " bytes";
        } else {
            long kb = bytes / 1024;
            if (kb > 100) {
                long mb = kb / 1024;
                long kbLeft = kb % 1024;
                if (kbLeft != 0) {
                    String s = String.valueOf(kbLeft);
                    return "Size : " + mb + "." + s.substring(0, 1) + " Mb";
                } else {
                    return "Size : " + mb + " Mb";
                }
            } else {
                return "Size : " + kb + " Kb";
            }
        }
    }

    public String getFileSizeInGbByKb(long size) {
        // Input is in KB and results are truncated: 2,097,152 gives "2 GB", 1536 gives "1 MB", and
        // 900 gives "900 KB".
        if (size >= 1024 * 1024) {
            return (size / 1024) / 1024 + " GB";
        } else if (size >= 1024) {
            return (size / 1024) + " MB";
        } else {
            return size + " KB";
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog() {
        // Each call replaces the held dialog. This one can be dismissed with Back but not by
        // touching outside it.
        progressDialog = new ProgressDialog(activity);

        //Set Some Attrubuts
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Processing..");
    }

    public String handleStringFormation(String string) {
        // Drops a fractional part of "0" or "00", otherwise reformats to two decimals: "12.0"
        // gives "12", "12.5" gives "12.50", and "12" is returned unchanged. The formatting uses
        // the default locale, so the separator may be a comma, and a non-numeric string with a dot
        // throws NumberFormatException.
        int index = string.indexOf(".");
        if (index != -1) {
            String val = string.substring(index + 1, string.length());
            if (!val.equals("0") && !val.equals("00")) {
                return String.format(Locale.getDefault(), "%.2f", Float.parseFloat(string));
            } else {
                return string.substring(0, index);
            }
        } else {
            return string;
        }

    }

    public void hideDropDownRecycler(View view) {
        view.setVisibility(View.GONE);
    }

    public void hideKeyboard(EditText textView) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        /*
         * This Implementstion will remove a Windows for Soft Keyboard
         * From Input type of that view
         * */
        if (inputMethodManager != null) {
            // The window token comes from the given view, so the view must be attached to a
            // window.
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // When nothing has focus, getCurrentFocus returns null and the resulting exception
                // is swallowed by the catch below.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            // no focused view, nothing to hide
        }
    }

    public boolean isCamera() {
        // Answers from the device's declared features, not by opening the camera.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean isFlashHardware() {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public int isFrontCameraId() {
        // Walks the legacy Camera API indexes and returns the first front-facing one, or -1 when
        // there is none.
        Camera.CameraInfo ci = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public boolean isNumeric(String str) {
        try {
            // Accepts anything Double.parseDouble accepts, such as "1e3" or "NaN". An empty string
            // gives false, while a null argument throws rather than returning false.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isShowingProgressDialog() {
        // Reports on the dialog currently held in the field.
        return progressDialog.isShowing();
    }

    public void loadImage(Context context, String path, ImageView imageView) {
        // Glide loads the path asynchronously, centre-crops it and places it into the view.
        Glide.with(context)
                .load(path)
                .centerCrop()
                .into(imageView);
    }

    public void onClickHome() {
        Intent intent = new Intent(activity, ActivityMain.class);
        // clear the activities above the home screen
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }


    public void openConnectionError() {
        // Indicators are stopped before the error block is revealed; this block is the one
        // closeWithConnection hides.
        closeProgressBar();
        stopSwipeRefreshing();
        if (rootView != null) {
            rootView.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.id_linear_inbox_empty).setVisibility(View.VISIBLE);
        }
    }

    public void openPdf(String path) {
        try {

            File file = new File(path);

            Intent target = new Intent(Intent.ACTION_VIEW);


            // When CheckOs.checkForNogout() returns true, a FileProvider content URI with a read
            // grant is used and no MIME type is set. Otherwise a plain file URI is used with the
            // PDF type. setFlags replaces any flags set earlier.
            if (CheckOs.checkForNogout()) {
                Uri apkURI = FileProvider.getUriForFile(
                        activity,
                        "ai.alleno.fileprovider", file);
                target.setData(apkURI);
                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri fileUri = Uri.fromFile(file);
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.setDataAndType(fileUri, "application/pdf");
            }

            Intent intent = Intent.createChooser(target, "Open Document With");
            // A snackbar is shown when no app can handle the chooser.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                MySnackBar.showSnackBarForMessage(activity, "Please install a PDF viewer to See the Report.");
            }
        } catch (Exception e) {
            // Any failure, such as FileProvider rejecting a path outside its configured roots, is
            // only logged.
            L.log(e.getMessage());
        }
    }

    public ArrayAdapter<String> setAdapterForSpinner(Spinner spinner, String[] stringArray) {

        // The closed spinner uses spinner_textviews and the open list uses
        // simple_spinner_dropdown. The adapter is returned so the caller can read or update its
        // items.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_textviews, stringArray);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(arrayAdapter);
        return arrayAdapter;
    }

    public ArrayAdapter<String> setAdapterForSpinnerSmall(Spinner spinner, String[] stringArray) {

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_textviews_small, stringArray);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(arrayAdapter);
        return arrayAdapter;
    }


    public void setEditTextMaxLength(EditText editText, int length) {
        // Replaces every existing input filter on the field with the single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setImageText(TextView imageText, String text) {
        // Upper-cases the text with the default locale before applying the background.
        imageText.setText(text.toUpperCase());
        imageText.setBackgroundResource(R.drawable.drawable_style_alphabets_four);
    }

    public void setProgressDialogCancelable(boolean isCancelable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(isCancelable);
        }
    }

    /**
     * Finds id_recycler_view and gives it a vertical linear layout, a bottom offset decoration and
     * the default animator. Each call adds another decoration, so calling it twice on the same
     * view stacks the offsets.
     */
    public RecyclerView setRecyclerView() {
        RecyclerView recyclerView;
        if (rootView != null) {
            recyclerView = rootView.findViewById(R.id.id_recycler_view);
        } else {
            recyclerView = activity.findViewById(R.id.id_recycler_view);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new BottomOffsetDecoration(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        return recyclerView;
    }

    public RecyclerView setRecyclerViewById(int viewId) {
        RecyclerView recyclerView;
        if (rootView != null) {
            recyclerView = rootView.findViewById(viewId);
        } else {
            recyclerView = activity.findViewById(viewId);
        }
        // Unlike setRecyclerView, no bottom offset decoration is added.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        return recyclerView;
    }

    public RecyclerView setRecyclerViewOnly() {
        RecyclerView recyclerView;
        if (rootView != null) {
            recyclerView = rootView.findViewById(R.id.id_recycler_view);
        } else {
            recyclerView = activity.findViewById(R.id.id_recycler_view);
        }
        // No layout manager is set here, so the caller must supply one before items can appear.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new BottomOffsetDecoration(activity));
        recyclerView.setHasFixedSize(false);
        return recyclerView;
    }

    public SwipeRefreshLayout setSwipeRefreshLayout() {
        if (rootView != null) {
            // The found view is stored so that startSwipeRefreshing and stopSwipeRefreshing can
            // reach it later.
            swipeRefresh = rootView.findViewById(R.id.id_swipe_refresh);
        } else {
            swipeRefresh = activity.findViewById(R.id.id_swipe_refresh);
        }
        // The spinner cycles through the four colours in this order.
        swipeRefresh.setColorSchemeColors(activity.getResources().getColor(R.color.bg_screen1),
                activity.getResources().getColor(R.color.bg_screen2),
                activity.getResources().getColor(R.color.bg_screen3),
                activity.getResources().getColor(R.color.bg_screen4));
        return swipeRefresh;
    }

    public void showDropDownRecycler(View view) {
        view.setVisibility(View.VISIBLE);
    }


    public void showProgressDialog() {
        // Shows the dialog created by setProgressDialog, or the last one created by the
        // two-argument overload.
        progressDialog.show();
    }

    public void showProgressDialog(String title, String message) {
        // Creates and shows a determinate dialog that cannot be cancelled, and stores it so
        // closeProgressDialog dismisses this one.
        progressDialog = ProgressDialog.show(activity, title, message, false, false);
    }


    public void startImageViewAnimation(AppCompatImageView imageView) {

        // The image is set before the animation starts, because swapAnimation starts whatever
        // drawable the view already holds.
        imageView.setImageResource(R.drawable.avd_downloading_begin);
        swapAnimation(imageView);
    }

    /**
     * Sets the word under an icon button that stands in a block of its own (the block's second
     * child), and shows or hides it with the icon; so call it after the icon's visibility is set.
     * The word is an IconWordView, so a touch on it does what a touch on the icon does.
     */
    public void setIconWord(AppCompatImageView icon, int word) {
        // The parent must be a ViewGroup whose child at index 1 is a TextView; any other layout
        // throws here.
        TextView text = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
        text.setText(word);
        text.setVisibility(icon.getVisibility());
    }

    /*
     * This will Generate a Prgress bar
     * By Default. If needed another
     * Progress bar this method will
     * be Changed
     *
     * */


    public void startProgressBar() {
        // Uses the default id_progress_bar image.
        startProgressBarById(R.id.id_progress_bar);
    }

    public void startProgressBarBottom() {
        // Shows the card, which closeProgressBar hides, then animates the bottom image inside it.
        if (rootView != null) {
            rootView.findViewById(R.id.id_card_progress_bar).setVisibility(View.VISIBLE);
            progressImage = rootView.findViewById(R.id.id_progress_bar_bottom);
        } else {
            activity.findViewById(R.id.id_card_progress_bar).setVisibility(View.VISIBLE);
            progressImage = activity.findViewById(R.id.id_progress_bar_bottom);
        }
        progressImage.setVisibility(View.VISIBLE);
        progressImage.setImageResource(R.drawable.avd_progress_bar);
        swapAnimation(progressImage);
    }

    public AppCompatImageView startProgressBarById(int progressId) {
        if (rootView != null) {
            // The image is stored so that closeProgressBar can clear it, and it is also returned
            // to the caller.
            progressImage = rootView.findViewById(progressId);
        } else {
            progressImage = activity.findViewById(progressId);
        }
        progressImage.setVisibility(View.VISIBLE);
        progressImage.setImageResource(R.drawable.avd_progress_bar);
        swapAnimation(progressImage);
        return progressImage;
    }

    public void startSwipeRefreshing() {
        // Requires setSwipeRefreshLayout to have run first; otherwise the field is null and this
        // call throws.
        swipeRefresh.setRefreshing(true);
    }

    public Runnable stopImageViewAnimation(final AppCompatImageView imageView, int messageCode, Handler handler) {
        Runnable runnable;
        // messageCode 3 plays the failed animation, and every other code plays the finished one.
        // After a delay the idle icon is restored: code 2 shows the delete icon after 3000 ms, and
        // anything else shows the download icon after 4500 ms. The runnable is returned so the
        // caller can cancel it with removeCallbacks.
        if (messageCode == 3) {
            imageView.setImageResource(R.drawable.avd_downloading_failed);
        } else {
            imageView.setImageResource(R.drawable.avd_downloading_finish);
        }

        swapAnimation(imageView);
        if (messageCode == 2) {
            runnable = () -> imageView.setImageResource(R.drawable.icon_vd_delete);
            handler.postDelayed(runnable, 3000);
        } else {
            runnable = () -> imageView.setImageResource(R.drawable.icon_vd_download);
            handler.postDelayed(runnable, 4500);
        }
        return runnable;
    }

    public Runnable stopImageViewAnimation(final AppCompatImageView imageView, final int animationImage, int messageCode, Handler handler) {
        Runnable runnable;
        if (messageCode == 3) {
            imageView.setImageResource(R.drawable.avd_downloading_failed);
        } else {
            imageView.setImageResource(R.drawable.avd_downloading_finish);
        }

        swapAnimation(imageView);
        // The caller chooses the image restored after 3000 ms; messageCode only picks failed
        // versus finished.
        runnable = () -> imageView.setImageResource(animationImage);
        handler.postDelayed(runnable, 3000);
        return runnable;
    }

    public void swapAnimation(AppCompatImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Platform animated vectors are started on API 21+, and compat ones on any level. Any
        // other drawable is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) drawable).start();
        } else if (drawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) drawable).start();
        }

    }
}
