/*
 * Screen for entering one vital-sign reading, either new or an edit of a reading passed in under
 * extra "13" when extra "14" is 0. onCreate builds the model, the type spinner (create only), the
 * toolbar and the form for the current type. The date and time pickers rewrite the model's
 * fixed-position timestamp string. onClickSave runs validateInput, which copies the field text
 * into the model. It then posts a new vital, or for an edit sends the timestamp first and the
 * attributes after that succeeds. Server replies fill the model's condition texts, and
 * finishWithResult hands the model back and opens the success screen.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ModelVitalCreate;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.extra.success.ActivitySuccessVitals;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;
import ai.alleno.utils.library.calendar.inter.InterfaceCalendar;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Implements OnTimeSetListener so TimePickerFragment can report a chosen time back here, either
 * through setListener or by falling back to its host activity.
 */
public class ActivityCreateVitals extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Vital types. The same value is read from extra "17" and is also a position in the parent
     * spinner, because onItemSelected assigns the spinner position straight to vitalType.
     */
    public static final int CONSTANT_TEMP = 0;
    public static final int CONSTANT_PRESSURE = 1;
    public static final int CONSTANT_PULSE = 2;
    public static final int CONSTANT_RATE = 3;
    public static final int CONSTANT_SUGAR = 4;
    public static final int CONSTANT_KIDNEY = 5;

    /**
     * Outcome codes passed to finishWithResult and the analytics calls. COME_FROM_VITALS_UPDATED
     * also works as a comeFrom value that makes finishWithResult skip setResult.
     */
    public static final int COME_FROM_VITALS_CREATED = 1;
    public static final int COME_FROM_VITALS_UPDATED = 2;
    public static final int COME_FROM_DELETE = 3;
    /**
     * The reading being created or edited. validateInput, both pickers and both response parsers
     * write into it, and cancelRequests sets it to null.
     */
    private ModelVitalCreate vitalModel;
    private CustomTextView dateText, timeText, balanceText;
    private TimePickerFragment timePickerFragment;
    /**
     * Package-private so the delete listener classes can close the progress dialog.
     */
    UtilityClass utilityClass;

    private int colorEditText, colorError;
    /**
     * vitalType selects the form layout and the attributes sent. comeFrom is 0 for editing an
     * existing vital and any other value for creating. maxIndexOne and maxIndexTwo index
     * Attribute.maxValue for the range checks and the hint texts.
     */
    private int vitalType, comeFrom, maxIndexOne, maxIndexTwo;
    private VolleyJsonArrayRequest vitalAttributeRequest;
    private VolleyJsonObjectRequest postVitalRequest;
    private VolleyNetworkRequest timestampRequest;
    /**
     * Package-private because the delete listeners pass it to UtilityVolley.setVolleyErrorSnack,
     * as the other error handlers here do.
     */
    VolleyJsonObjectRequest pendingRequest;

    /**
     * Second step of saving an edit, reached only after updateVitalTimestamp got an accepted code.
     * Sends the attribute array for the vital's id and finishes as an update when
     * parseUpdateResponse accepts the reply.
     */
    private void updateVitalAttributes() {
        JSONArray attributeArray = buildAttributeArray(COME_FROM_VITALS_UPDATED);
        utilityClass.showProgressDialog();
        // The id in the path ties the attributes to the existing vital.
        vitalAttributeRequest = new VolleyJsonArrayRequest(2, "https://api.vitals.example/user/api/putvitalattribute/" + vitalModel.getId(), attributeArray.toString(), new VolleyResponse.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                utilityClass.closeProgressDialog();

                // parseUpdateResponse also stores the server's condition texts on vitalModel
                // before the model is handed back.
                if (parseUpdateResponse(response)) {
                    finishWithResult(COME_FROM_VITALS_UPDATED);
                } else {
                    // A reply that fails to parse offers a retry that re-runs this whole method,
                    // rebuilding the array from the current model.
                    MySnackBar.showSnackBarForMessage(ActivityCreateVitals.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            updateVitalAttributes();
                        }
                    });

                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int whichError, String errorBody) {
                utilityClass.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityCreateVitals.this, whichError, errorBody, pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        updateVitalAttributes();
                    }
                });
            }
        });
        // Queues the request. The field keeps a handle so cancelRequests can close it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(vitalAttributeRequest);

    }

    /**
     * First step of saving an edit: posts the model's timestamp together with its id. Only an
     * accepted response code moves on to updateVitalAttributes, so the attributes are not sent
     * after a rejected timestamp update.
     */
    private void updateVitalTimestamp() {
        utilityClass.showProgressDialog();
        JSONObject timeObject = new JSONObject();
        try {
            // getTimeStampToPostVitals converts the stored timestamp string into the value the
            // server receives. If a JSONException occurs, the object is sent with whatever keys
            // were already added.
            timeObject.put("timeStamp", HelperTime.getInstance().getTimeStampToPostVitals(vitalModel.getTimeStamp()));
            timeObject.put("id", vitalModel.getId());
        } catch (JSONException ignored) {
        }
        timestampRequest = new VolleyNetworkRequest(2, "https://api.vitals.example/user/api/putvitaltimestamp", timeObject.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer responseCode) {
                utilityClass.closeProgressDialog();
                // This listener receives only a status code, so checkResponseCode alone decides
                // success.
                if (VolleyNeeds.getInstance().checkResponseCode(responseCode)) {
                    updateVitalAttributes();
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityCreateVitals.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            updateVitalTimestamp();
                        }
                    });
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int whichError, String errorBody) {
                utilityClass.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityCreateVitals.this, whichError, errorBody, pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        updateVitalTimestamp();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(timestampRequest);
    }

    /**
     * Checks the visible fields and, only when all of them pass, copies their text into
     * vitalModel. On the first failure it highlights the row, colours the text and returns false
     * without touching the model. Body Temperature must lie between maxValue[maxIndexOne] and
     * maxValue[maxIndexTwo]; every other type between 0 and maxValue[maxIndexOne].
     */
    private boolean validateInput() {
        // Lower bound for the second field; it stays 0 unless the temperature branch replaces it.
        double one = 0;
        int two;

        EditText editTextOne = findViewById(R.id.id_edit_one);
        EditText editTextTwo;
        // Empty input only highlights the row. The range error text is shown just for out-of-range
        // values.
        if (utilityClass.checkEditTextEmpty(editTextOne)) {
            findViewById(R.id.id_linear_one).setSelected(true);
            editTextOne.setTextColor(colorError);
            return false;
        } else {
            if (vitalModel.getTag().equals("Body Temperature")) {
                one = Attribute.getInstance().maxValue[maxIndexOne];
                two = Attribute.getInstance().maxValue[maxIndexTwo];
                // Example: if maxValue[0] were 10 and maxValue[1] 20, an entry of 25 fails here
                // and 15 passes.
                if (((Double.parseDouble(editTextOne.getText().toString()) < one) || (Double.parseDouble(editTextOne.getText().toString()) > two))) {
                    findViewById(R.id.id_linear_one).setSelected(true);
                    editTextOne.setTextColor(colorError);
                    findViewById(R.id.id_linear_error_one).setVisibility(View.VISIBLE);
                    L.toast(this, "Exceed above or below value ", Toast.LENGTH_SHORT);
                    return false;
                }
            } else {
                two = Attribute.getInstance().maxValue[maxIndexOne];
                if ((Double.parseDouble(editTextOne.getText().toString()) < 0) || (Double.parseDouble(editTextOne.getText().toString()) > two)) {
                    findViewById(R.id.id_linear_one).setSelected(true);
                    editTextOne.setTextColor(colorError);
                    findViewById(R.id.id_linear_error_one).setVisibility(View.VISIBLE);
                    L.toast(this, "Exceed above or below value ", Toast.LENGTH_SHORT);
                    return false;
                }
            }

            // Reaching here means field one passed, so its error styling is cleared.
            editTextOne.setTextColor(colorEditText);
            findViewById(R.id.id_linear_error_one).setVisibility(View.GONE);
            findViewById(R.id.id_linear_one).setSelected(false);
        }
        // Only Kidney (5) and Blood Pressure (1) show a second field.
        if (vitalType == 5 || vitalType == 1) {
            editTextTwo = findViewById(R.id.id_edit_two);
            two = Attribute.getInstance().maxValue[maxIndexTwo];

            if (utilityClass.checkEditTextEmpty(editTextTwo)) {
                findViewById(R.id.id_linear_two).setSelected(true);
                editTextTwo.setTextColor(colorError);
                return false;
            } else if (!(vitalModel.getTag().equals("Kidney")) && ((Double.parseDouble(editTextTwo.getText().toString()) < one) || (Double.parseDouble(editTextTwo.getText().toString()) > two))) {
                findViewById(R.id.id_linear_two).setSelected(true);
                findViewById(R.id.id_linear_error_two).setVisibility(View.VISIBLE);
                editTextTwo.setTextColor(colorError);
                L.toast(this, "Exceed above or below value ", Toast.LENGTH_SHORT);
                return false;
            }
            findViewById(R.id.id_linear_two).setSelected(false);
            vitalModel.setValueTwo(editTextTwo.getText().toString());
            findViewById(R.id.id_linear_error_two).setVisibility(View.GONE);
            editTextTwo.setTextColor(colorEditText);
        }
        vitalModel.setValueOne(editTextOne.getText().toString());
        return true;
    }

    /**
     * True only when obj is non-null and name maps to a non-null JSON value. Callers can then call
     * getX(name) without meeting a missing key or a JSON null.
     */
    private boolean dataCheck(JSONObject obj, String name) {
        return ((obj != null) && obj.has(name) && !obj.isNull(name));
    }


    /**
     * Shows Kidney input minus output. For example, value one "500" and value two "300" give
     * 200.0, displayed as "200.0" followed by units[4] and stored as the balance string. With only
     * the first value set it shows that value unchanged; with neither set it leaves the text
     * alone.
     */
    private void updateBalance() {
        double balance;
        if (vitalModel.getValueOne() != null) {
            if (vitalModel.getValueTwo() != null) {
                balance = Double.parseDouble(vitalModel.getValueOne()) - Double.parseDouble(vitalModel.getValueTwo());
                balanceText.setText(balance + Attribute.getInstance().units[4]);
                vitalModel.setBalance(String.valueOf(balance));
            } else {
                balanceText.setText(vitalModel.getValueOne());
            }
        }
    }

    /**
     * Closes every request this screen may have in flight and drops the model. Called from back
     * press and from onDestroy.
     */
    private void cancelRequests() {
        VolleyCancel.closeDefaultObject(timestampRequest);
        VolleyCancel.closeDefaultObject(postVitalRequest);
        VolleyCancel.closeDefaultObject(vitalAttributeRequest);
        VolleyCancel.closeDefaultObject(pendingRequest);
        vitalModel = null;
    }

    /**
     * Turns the model's values into the server's list of tag/value objects for the current
     * vitalType, and logs an analytics event with fromWhere and the vital's name. Temperature
     * sends tag "1", pressure "2" and "3", pulse "4", rate "5", sugar one of "6" to "8" by
     * sub-type, and Kidney "9" to "11".
     */
    private JSONArray buildAttributeArray(int fromWhere) {
        JSONArray attributeArray = new JSONArray();
        try {
            JSONObject attrObj;

            attrObj = new JSONObject();
            // Kidney sends input, output and the balance, in that order. The balance is whatever
            // updateBalance last stored on the model.
            if (vitalType == CONSTANT_KIDNEY) {
                attrObj.put("tag", "9");
                attrObj.put("value", vitalModel.getValueOne());
                attributeArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("tag", "10");
                attrObj.put("value", vitalModel.getValueTwo());
                attributeArray.put(attrObj);

                attrObj = new JSONObject();
                attrObj.put("tag", "11");
                attrObj.put("value", vitalModel.getBalance());
                attributeArray.put(attrObj);
                AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Kidney");
            } else if (vitalType == CONSTANT_SUGAR) {
                // The sugar tag comes from the sub-type name held in vitalModel's tag.
                switch (vitalModel.getTag()) {

                    case "Fasting Blood Sugar":
                        attrObj.put("tag", "6");
                        attrObj.put("value", vitalModel.getValueOne());
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Fasting Blood Sugar");
                        break;
                    case "Post Prandial":
                        attrObj.put("tag", "7");
                        attrObj.put("value", vitalModel.getValueOne());
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Post Prandial");
                        break;
                    case "Random Blood Sugar":
                        attrObj.put("tag", "8");
                        attrObj.put("value", vitalModel.getValueOne());
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Random Blood Sugar");
                        break;
                }
                attributeArray.put(attrObj);
            } else {
                switch (vitalType) {
                    case ActivityCreateVitals.CONSTANT_TEMP:

                        attrObj.put("tag", "1");
                        attrObj.put("value", vitalModel.getValueOne());
                        attributeArray.put(attrObj);
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Body Temperature");
                        break;
                    // Pressure sends two attributes: the upper value as "2" and the lower as "3".
                    case ActivityCreateVitals.CONSTANT_PRESSURE:
                        attrObj.put("tag", "2");
                        attrObj.put("value", vitalModel.getValueOne());
                        attributeArray.put(attrObj);

                        attrObj = new JSONObject();
                        attrObj.put("tag", "3");
                        attrObj.put("value", vitalModel.getValueTwo());
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Blood Pressure");
                        attributeArray.put(attrObj);
                        break;
                    case ActivityCreateVitals.CONSTANT_PULSE:
                        attrObj.put("tag", "4");
                        attrObj.put("value", vitalModel.getValueOne());
                        attributeArray.put(attrObj);
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Pulse");
                        break;
                    case ActivityCreateVitals.CONSTANT_RATE:
                        AnalyticsFirebase.getInstance(this).callVitalSortGraph(fromWhere, "Respiratory Rate");
                        attrObj.put("tag", "5");
                        attrObj.put("value", vitalModel.getValueOne());
                        attributeArray.put(attrObj);
                        break;
                }
            }
        } catch (JSONException ignored) {
        }
        return attributeArray;
    }

    /**
     * Create-only type picker. Fills the parent spinner and defaults the model's tag to the name
     * for the incoming vitalType. On each reported selection it switches vitalType, the model's
     * constant and its tag, then rebuilds the form through setupViewsForType.
     */
    private void setupParentSpinner() {
        vitalModel.setAttributeConstant(vitalType);
        findViewById(R.id.id_linear_parent).setVisibility(View.VISIBLE);
        Spinner parentSpinner = findViewById(R.id.id_spinner_attribute_parent);
        ArrayAdapter<String> adapterParent = utilityClass.setAdapterForSpinner(parentSpinner, Attribute.getInstance().parentSpinner);
        parentSpinner.setAdapter(adapterParent);
        if (vitalModel.getTag() == null) {
            vitalModel.setTag(Attribute.getInstance().parentSpinner[vitalType]);
        } else {
            parentSpinner.setSelection(adapterParent.getPosition(vitalModel.getTag()));
        }
        parentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The spinner position is used directly as the vital type, so the order of
                // parentSpinner must match the CONSTANT_ values.
                vitalType = pos;
                vitalModel.setAttributeConstant(pos);
                vitalModel.setTag(Attribute.getInstance().parentSpinner[pos]);
                setupViewsForType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // This last selection follows vitalType and overrides the tag-based selection made above.
        parentSpinner.setSelection(vitalType);
    }

    /**
     * Rebuilds the form for the current vitalType. Shows date and time from the timestamp, clears
     * both inputs and their error styling, and hides the optional rows. It then sets titles,
     * units, IME actions, range indexes and text watchers for the type. For edits (comeFrom 0) the
     * stored values are put back into the fields.
     */
    private void setupViewsForType() {
        dateText = findViewById(R.id.id_text_date);
        timeText = findViewById(R.id.id_text_time);
        // Characters 11 to 19 of the timestamp are its time part, which getWithAmPm formats.
        timeText.setText(HelperTime.getInstance().getWithAmPm(vitalModel.getTimeStamp().substring(11, 19)));
        dateText.setText(HelperTime.getInstance().getDateInFormat(vitalModel.getTimeStamp()));
        TextView unitText = findViewById(R.id.id_text_units);
        TextView title = findViewById(R.id.id_text_title);
        TextView errorText = findViewById(R.id.id_linear_error_one);
        TextView errorTextTwo = findViewById(R.id.id_linear_error_two);
        final EditText editOne = findViewById(R.id.id_edit_one);
        // Clearing here also wipes values typed before a type change; for edits they are restored
        // below.
        editOne.setText("");
        final EditText editTwo = findViewById(R.id.id_edit_two);
        editTwo.setText("");
        editTwo.setTextColor(colorEditText);
        editOne.setTextColor(colorEditText);
        findViewById(R.id.id_linear_error_one).setVisibility(View.GONE);
        findViewById(R.id.id_linear_error_two).setVisibility(View.GONE);
        TextView titleOne = findViewById(R.id.id_text_title_one);
        findViewById(R.id.id_linear_selection).setVisibility(View.GONE);
        unitText.setVisibility(View.VISIBLE);
        findViewById(R.id.id_view_units).setVisibility(View.VISIBLE);
        findViewById(R.id.id_linear_three).setVisibility(View.GONE);
        findViewById(R.id.id_linear_two).setVisibility(View.GONE);

        editOne.setImeOptions(EditorInfo.IME_ACTION_DONE);
        findViewById(R.id.id_linear_two).setVisibility(View.GONE);
        if (comeFrom == 0) { // This is meaning it is for update(Edit)
            if (vitalModel.getValueOne() != null) {
                editOne.setText(vitalModel.getValueOne());
            }
        }
        if (vitalType == CONSTANT_SUGAR) {
            maxIndexOne = 6;
            title.setText("Sugar");
            titleOne.setText("Sugar Value");
            findViewById(R.id.id_linear_selection).setVisibility(View.VISIBLE);
            Spinner attributeSpinner = findViewById(R.id.id_spinner_attribute);
            ArrayAdapter<String> adapter = utilityClass.setAdapterForSpinner(attributeSpinner, Attribute.getInstance().sugar);
            attributeSpinner.setAdapter(adapter);
            // getPosition returns -1 when the tag is not in the sugar list, and the model then
            // falls back to the first sugar entry.
            if (adapter.getPosition(vitalModel.getTag()) < 0) {
                vitalModel.setTag(Attribute.getInstance().sugar[0]);
            } else {
                attributeSpinner.setSelection(adapter.getPosition(vitalModel.getTag()));
            }
            attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Keeps the tag on the chosen sub-type, which buildAttributeArray reads when
                    // picking the sugar tag.
                    vitalModel.setTag(Attribute.getInstance().sugar[pos]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            unitText.setText(Attribute.getInstance().units[5]);
            editOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    findViewById(R.id.id_linear_error_one).setVisibility(View.GONE);
                    findViewById(R.id.id_linear_one).setSelected(false);
                    editOne.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    findViewById(R.id.id_linear_two).setSelected(false);
                    findViewById(R.id.id_linear_error_two).setVisibility(View.GONE);
                    editTwo.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } else if (vitalType == CONSTANT_KIDNEY) {
            // Both fields use maxValue[7] for their hint texts; validateInput range-checks only
            // the first one.
            maxIndexOne = 7;
            maxIndexTwo = 7;
            title.setText("Kidney");
            titleOne.setText("Input");
            findViewById(R.id.id_linear_three).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_two).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_text_title_two)).setText("Output");
            balanceText = findViewById(R.id.id_text_balance);
            TextView unitTextTwo = findViewById(R.id.id_text_units_two);
            unitText.setText(Attribute.getInstance().units[4]);
            unitTextTwo.setText(Attribute.getInstance().units[4]);
            editOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Kidney watchers push each non-empty edit into the model and recompute the
                    // balance live. Clearing a field leaves its previous value in the model.
                    if (!TextUtils.isEmpty(charSequence)) {
                        vitalModel.setValueOne(charSequence.toString());
                        updateBalance();
                    }
                    findViewById(R.id.id_linear_error_one).setVisibility(View.GONE);
                    findViewById(R.id.id_linear_one).setSelected(false);
                    editOne.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editOne.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editTwo.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!TextUtils.isEmpty(charSequence)) {
                        vitalModel.setValueTwo(charSequence.toString());
                        updateBalance();
                    }
                    findViewById(R.id.id_linear_two).setSelected(false);
                    findViewById(R.id.id_linear_error_two).setVisibility(View.GONE);
                    editTwo.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            if (comeFrom == 0) { // This is meaning it is for update(Edit)
                if (vitalModel.getValueTwo() != null) {
                    editTwo.setText(vitalModel.getValueTwo());
                }
            }

        } else {
            switch (vitalType) {
                case ActivityCreateVitals.CONSTANT_TEMP:
                    // Temperature uses two indexes, as its own lower and upper bound.
                    maxIndexOne = 0;
                    maxIndexTwo = 1;
                    title.setText(Attribute.getInstance().general[ActivityCreateVitals.CONSTANT_TEMP + 2]);
                    titleOne.setText("Temperature Value");
                    unitText.setText(Attribute.getInstance().units[CONSTANT_TEMP + 2]);
                    break;
                case ActivityCreateVitals.CONSTANT_PRESSURE:
                    // Pressure: maxIndexOne bounds the upper value and maxIndexTwo the lower one.
                    maxIndexOne = 3;
                    maxIndexTwo = 2;
                    title.setText(Attribute.getInstance().general[ActivityCreateVitals.CONSTANT_PRESSURE - 1]);
                    titleOne.setText("Upper Value");
                    findViewById(R.id.id_linear_two).setVisibility(View.VISIBLE);
                    unitText.setText(Attribute.getInstance().units[ActivityCreateVitals.CONSTANT_PRESSURE - 1]);
                    editOne.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editTwo.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    if (comeFrom == 0) { // This is meaning it is for update(Edit)
                        if (vitalModel.getValueTwo() != null) {
                            editTwo.setText(vitalModel.getValueTwo());
                        }
                    }
                    TextView title2 = findViewById(R.id.id_text_title_two);
                    title2.setText("Lower Value");
                    TextView unitTwo = findViewById(R.id.id_text_units_two);
                    unitTwo.setText(Attribute.getInstance().units[ActivityCreateVitals.CONSTANT_PRESSURE - 1]);
                    break;
                case ActivityCreateVitals.CONSTANT_PULSE:
                    maxIndexOne = 4;
                    title.setText(Attribute.getInstance().general[ActivityCreateVitals.CONSTANT_PULSE - 1]);
                    titleOne.setText("Pulse Value");
                    unitText.setText(Attribute.getInstance().units[ActivityCreateVitals.CONSTANT_PULSE - 1]);
                    break;
                case ActivityCreateVitals.CONSTANT_RATE:
                    title.setText(Attribute.getInstance().general[ActivityCreateVitals.CONSTANT_RATE]);
                    maxIndexOne = 5;
                    titleOne.setText("Respiratory Value");
                    unitText.setText(Attribute.getInstance().units[ActivityCreateVitals.CONSTANT_RATE]);
                    break;
            }

            editOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    findViewById(R.id.id_linear_error_one).setVisibility(View.GONE);
                    findViewById(R.id.id_linear_one).setSelected(false);
                    editOne.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    findViewById(R.id.id_linear_two).setSelected(false);
                    findViewById(R.id.id_linear_error_two).setVisibility(View.GONE);
                    editTwo.setTextColor(colorEditText);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // The hint texts mirror validateInput's ranges: temperature between its two bounds, other
        // types from 0.
        if (vitalType == CONSTANT_TEMP) {
            errorText.setText("Enter Between " + Attribute.getInstance().maxValue[maxIndexOne] + " to " + Attribute.getInstance().maxValue[maxIndexTwo]);
        } else {
            errorText.setText("Enter Between " + 0 + " to " + Attribute.getInstance().maxValue[maxIndexOne]);
            errorTextTwo.setText("Enter Between " + 0 + " to " + Attribute.getInstance().maxValue[maxIndexTwo]);
        }

        // A fresh fragment on each rebuild; onClickTime gives it the current hour and minute
        // before showing it.
        timePickerFragment = new TimePickerFragment();


    }


    /**
     * Accepts a create reply only if it has non-null "id" and "condition", then stores the id on
     * the model and reads each condition entry. Value 3 or 10 fills the second condition and 11
     * the third. Every entry other than 11, including 3 and 10, also overwrites the main
     * condition, so the last such entry wins. An empty condition array still returns true.
     */
    private boolean parseCreateResponse(JSONObject response) {
        try {
            if ((response != null) && dataCheck(response, "id") && dataCheck(response, "condition")) {
                vitalModel.setId(response.getLong("id"));
                JSONObject c;
                JSONArray arrCondition = response.getJSONArray("condition");
                for (int index = 0; index < arrCondition.length(); index++) {
                    c = arrCondition.getJSONObject(index);
                    if (dataCheck(c, "text") && dataCheck(c, "value")) {
                        if (((c.getInt("value") == 3) || c.getInt("value") == 10)) {
                            vitalModel.setConditionTwo(c.getString("text"));
                        }
                        if (c.getInt("value") == 11) {
                            vitalModel.setConditionThree(c.getString("text"));
                        } else
                            vitalModel.setCondition(c.getString("text"));
                    }
                }
                return true;
            }
        } catch (JSONException ignored) {
        }
        // Missing keys or a JSONException end here as a failure, which the caller turns into a
        // retry snackbar.
        return false;
    }

    /**
     * Applies the same condition mapping as parseCreateResponse to the array the update returns.
     * Any non-null array, even an empty one, counts as success; null or a JSONException returns
     * false.
     */
    private boolean parseUpdateResponse(JSONArray response) {
        if (response != null) {
            try {
                JSONObject c;
                for (int index = 0; index < response.length(); index++) {
                    c = response.getJSONObject(index);
                    if (dataCheck(c, "text") && dataCheck(c, "value")) {
                        if (((c.getInt("value") == 3) || c.getInt("value") == 10)) {
                            vitalModel.setConditionTwo(c.getString("text"));
                        }
                        if (c.getInt("value") == 11) {
                            vitalModel.setConditionThree(c.getString("text"));
                        } else
                            vitalModel.setCondition(c.getString("text"));
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Package-private and final so DeleteResponseListener can finish the screen. Unless comeFrom
     * is 2, it returns the model under "13", echoes the caller's "31" and "30" extras (default -1)
     * and puts the outcome under "14". It then opens the success screen, except after a delete.
     * With comeFrom 2 it only opens the success screen, passing comeFrom too. In every case the
     * activity finishes.
     */
    final void finishWithResult(int backwards) {
        if (!(comeFrom == COME_FROM_VITALS_UPDATED)) {
            Intent intent = new Intent();
            intent.putExtra("13", vitalModel);
            intent.putExtra("31", getIntent().getIntExtra("31", -1));
            intent.putExtra("30", getIntent().getIntExtra("30", -1));
            intent.putExtra("14", backwards);
            setResult(RESULT_OK, intent);
            if (!(backwards == COME_FROM_DELETE))
                startActivity(new Intent(this, ActivitySuccessVitals.class).putExtra("17", backwards));
        } else {
            startActivity(new Intent(this, ActivitySuccessVitals.class).putExtra("17", backwards).putExtra("14", comeFrom));
        }
        finish();

    }

    /**
     * Edit mode (comeFrom 0) shows the delete controls and the edit title; otherwise the create
     * title is shown.
     */
    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(mToolbar);
        if (comeFrom == 0) { //This is update come
            findViewById(R.id.id_image_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.id_text_word_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.id_image_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirm();
                }
            });
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_daily_vitals_edit, this);

        } else {
            HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_daily_vitals_create, this);
        }
    }

    /**
     * Confirmation dialog; only the positive button starts the delete, using the current model's
     * id.
     */
    private void showDeleteConfirm() {
        new CustomAlertDialog(this)
                .setMessage(getString(R.string.string_message_alert_are_you_sure_delete))
                .setAutoCancelable()
                .setAutoNegativeButton(R.string.string_button_name_no)
                .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog builder) {
                        deleteVital(vitalModel.getId());
                        builder.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sends the delete for id. The helper listener classes keep this activity and id, so their
     * retries call back here with the same id.
     */
    final void deleteVital(long id) {
        utilityClass.showProgressDialog();
        VolleyNetworkRequest deleteRequest = new VolleyNetworkRequest(3, "https://api.vitals.example/user/api/deletevital/true/" + id, null, new DeleteResponseListener(this, id), new DeleteErrorListener(this, id));
        VolleyNeeds.getInstance().setVolleyExtraCalls(deleteRequest);
    }

    /**
     * Creates a new vital. Wraps dateTime and the attribute array in one object inside a
     * one-element array and posts it. On a parsed reply it records in shared preferences that the
     * user has vitals, then finishes as created.
     */
    private void createVital() {
        utilityClass.showProgressDialog();
        JSONArray attributeArray = new JSONArray();
        try {
            JSONObject outerObj;
            outerObj = new JSONObject();
            outerObj.put("dateTime", HelperTime.getInstance().getTimeStampToPostVitals(vitalModel.getTimeStamp()));
            outerObj.put("attribute", buildAttributeArray(COME_FROM_VITALS_CREATED));
            attributeArray.put(outerObj);
        } catch (JSONException ignored) {
        }
        postVitalRequest = new VolleyJsonObjectRequest(1, "https://api.vitals.example/user/api/postnewvital", attributeArray.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                utilityClass.closeProgressDialog();

                if (parseCreateResponse(response)) {
                    ClassSharedPreference.getInstance().commonDataHasVitals(true);
                    finishWithResult(COME_FROM_VITALS_CREATED);
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityCreateVitals.this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            createVital();
                        }
                    });

                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int whichError, String errorBody) {
                utilityClass.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityCreateVitals.this, whichError, errorBody, pendingRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        createVital();
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(postVitalRequest);
    }

    /**
     * Hides the soft keyboard on every touch anywhere, then lets normal dispatch continue.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent t) {
        utilityClass.hideSoftKeyboard();
        return super.dispatchTouchEvent(t);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // This matches the request code used in onClickDate.
            case InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER:
                // A cancelled or empty pick leaves the timestamp as it was.
                if (resultCode == RESULT_OK) {
                    ModelDate calendarDate = intent.getParcelableExtra("data");
                    if (calendarDate != null) {
                        String prevStamp = vitalModel.getTimeStamp();
                        // Keeps the time part by appending the old timestamp from index 10 onward
                        // after the new date. The picker's month is zero-based, so one is added
                        // back.
                        String timeStamp = HelperTime.getInstance().getDateStandardWithoutTime(calendarDate.getDate(), calendarDate.getMonth() + 1, calendarDate.getYear()) + prevStamp.substring(10);
                        vitalModel.setTimeStamp(timeStamp);
                        dateText.setText(HelperTime.getInstance().getDateInFormat(timeStamp));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        cancelRequests();
        super.onBackPressed();
    }

    /**
     * Opens the single-date picker on the model's current day. The month is passed minus one, so
     * characters "03" are sent as 2. The picker is limited between the current timestamp from
     * getTimeStamps and the earlier date getSubtractDate derives from it.
     */
    public void onClickDate(View view) {
        Intent intent = new Intent(this, ActivityCalenderSingle.class);
        intent.putExtra("d", Integer.parseInt(vitalModel.getTimeStamp().substring(8, 10)));
        intent.putExtra("m", Integer.parseInt(vitalModel.getTimeStamp().substring(5, 7)) - 1);
        intent.putExtra("y", Integer.parseInt(vitalModel.getTimeStamp().substring(0, 4)));
        intent.putExtra("t", getString(R.string.string_activity_name_select));
        String timeStampMax = HelperTime.getInstance().getTimeStamps();
        String timeStampMin = HelperTime.getInstance().getSubtractDate(timeStampMax, 5, 3);
        intent.putExtra("maxY", Integer.parseInt(timeStampMax.substring(0, 4)));
        intent.putExtra("minY", Integer.parseInt(timeStampMin.substring(0, 4)));
        intent.putExtra("minD", Integer.parseInt(timeStampMin.substring(8, 10)));
        intent.putExtra("maxD", Integer.parseInt(timeStampMax.substring(8, 10)));
        intent.putExtra("maxM", Integer.parseInt(timeStampMax.substring(5, 7)) - 1);
        intent.putExtra("minM", Integer.parseInt(timeStampMin.substring(5, 7)) - 1);

        startActivityForResult(intent, InterfaceCalendar.INTENT_CALENDER_SINGLE_PICKER);
    }

    /**
     * Nothing is sent unless validateInput passes. Edits go timestamp first, then attributes; new
     * readings go in a single post.
     */
    public void onClickSave(View view) {
        if (validateInput()) {
            if (comeFrom == 0) {
                updateVitalTimestamp();
            } else {
                createVital();
            }
        }
    }

    /**
     * Starts the picker at the model's hour (characters 11 to 13) and minute (characters 14 to
     * 16).
     */
    public void onClickTime(View view) {
        timePickerFragment.setListener(this, Integer.parseInt(vitalModel.getTimeStamp().substring(11, 13)), Integer.parseInt(vitalModel.getTimeStamp().substring(14, 16)));
        timePickerFragment.show(getSupportFragmentManager(), "timePicker");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_create_vitals);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityCreateVitals.class.getSimpleName());
        Intent intent = getIntent();
        colorEditText = getResources().getColor(R.color.colorEditTextText);
        colorError = getResources().getColor(R.color.colorErrorMessage);
        utilityClass = new UtilityClass(this);
        // Missing extras default to blood pressure (1) and comeFrom 2. That is create mode, which
        // finishWithResult treats as the path that sets no result.
        vitalType = intent.getIntExtra("17", 1);
        comeFrom = intent.getIntExtra("14", 2);
        // Only edit mode reads a passed-in model. If none arrives, a fresh one is built with the
        // current timestamp, as for a new reading.
        if (comeFrom == 0) {
            vitalModel = intent.getParcelableExtra("13");
        }
        if (vitalModel == null) {
            vitalModel = new ModelVitalCreate();
            vitalModel.setTimeStamp(HelperTime.getTimeStamp());
        }

        // The type picker is shown only when creating; edits keep their type fixed.
        if (!(comeFrom == 0)) {
            setupParentSpinner();
        }
        setupToolbar();
        // Runs last because it reads the model's timestamp and the vitalType settled above.
        setupViewsForType();
    }


    @Override
    protected void onDestroy() {
        cancelRequests();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes directly; onDestroy then cancels the requests.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Splices the chosen hour and minute into the timestamp. It keeps the date prefix (characters
     * 0 to 11) and the seconds part (characters 16 to 19).
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {
        String timeStamp = vitalModel.getTimeStamp();
        String stamp = timeStamp.substring(0, 11) + HelperTime.getInstance().getIntoTwo(i) + ":" + HelperTime.getInstance().getIntoTwo(i1) + timeStamp.substring(16, 19);
        vitalModel.setTimeStamp(stamp);
        timeText.setText(HelperTime.getInstance().getWithAmPm(stamp.substring(11, 19)));
    }


    /**
     * Dialog host for the time picker. It keeps the start hour and minute and forwards the chosen
     * time to a listener.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        private TimePickerDialog.OnTimeSetListener listener;
        private int hour, min;

        public TimePickerFragment() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // 0:00 is treated as unset, so a stored midnight time opens at the current time
            // instead.
            if (hour == 0 && min == 0) {
                hour = c.get(Calendar.HOUR_OF_DAY);
                min = c.get(Calendar.MINUTE);
            }
            // Use the current time as the default values for the picker

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, min,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // If setListener was not called, for example on a fragment the system recreated, it
            // falls back to the host activity when that activity implements the callback.
            if (listener == null && getActivity() instanceof TimePickerDialog.OnTimeSetListener) {
                listener = (TimePickerDialog.OnTimeSetListener) getActivity();
            }
            if (listener != null) {
                listener.onTimeSet(view, hourOfDay, minute);
            }
        }

        /**
         * Must be called before show, so the dialog opens at the given time and reports back to
         * listener.
         */
        public void setListener(TimePickerDialog.OnTimeSetListener listener, int hour, int min) {
            this.listener = listener;
            this.hour = hour;
            this.min = min;
        }
    }
}
