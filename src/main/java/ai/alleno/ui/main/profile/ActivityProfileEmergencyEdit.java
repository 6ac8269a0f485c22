/*
 * Hosts a pager of editing fragments for one section of a ModelEmergencyProfile taken from the
 * launching intent, and returns the edited profile as the activity result. onCreate reads the
 * profile and the section type, installs the toolbar, picks the fragments for that type, registers
 * change listeners on the fragment classes and then attaches the pager. Fragments report edits
 * through the implemented callback interfaces, which write into the shared profile field, put it
 * and the type into a result intent and usually finish. The somethingChanged flag decides whether
 * back or the next button asks to save first; saving itself is delegated to a statically bound
 * InterfaceSaveView.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.models.ui.profile.ModelEmergencyProfileEdit;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.ui.main.profile.frag.FragmentAddMultiple;
import ai.alleno.ui.main.profile.frag.FragmentBlood;
import ai.alleno.ui.main.profile.frag.FragmentBloodReport;
import ai.alleno.ui.main.profile.frag.FragmentDisorders;
import ai.alleno.ui.main.profile.frag.FragmentMedications;
import ai.alleno.ui.main.profile.frag.FragmentNote;
import ai.alleno.ui.main.profile.frag.FragmentOne;
import ai.alleno.utils.custom.CustomViewPager;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ActivityProfileEmergencyEdit extends AppCompatActivity implements InterfaceParentHelpers.InterfaceSwitchBloodGroup, InterfaceParentHelpers.InterfaceEmergency, FragmentOne.InterfaceFragmentOneResponse, FragmentDisorders.InterfaceFragmentOneResponse {
    /**
     * Static, so whichever object last called bindListener(InterfaceSaveView) receives the save
     * request from the dialog; nothing here resets it.
     */
    private static InterfaceSaveView saveViewListener;
    private CustomViewPager viewPager;
    private int profileType;
    /**
     * One entry per pager page, in page order; the adapter and the title logic both index into it
     * by position.
     */
    private ArrayList<ModelEmergencyProfileEdit> editModels;
    private LinearLayout nextLayout;
    private ModelEmergencyProfile profile;
    private ActionBar actionBar;
    /**
     * Static listener told after each touch hides the keyboard; set through the keyboard overload
     * of bindListener.
     */
    private static InterfaceParentHelpers.InterfaceKeyboard keyboardListener;
    /**
     * Set to true by any listener registered in setSomethingChanged and never cleared here, so
     * after one reported change both back and the next button always show the save dialog.
     */
    private boolean somethingChanged;


    public static void bindListener(InterfaceSaveView saveViewListener1) {
        saveViewListener = saveViewListener1;
    }

    //create fragments according to emergency type
    private void createFragments() {
        // Must run after setupToolbar, because the updateTitle call at the end needs the action
        // bar.
        editModels = new ArrayList<>();
        nextLayout = findViewById(R.id.id_linear_next);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With unsaved changes the click asks to save; otherwise it closes without setting
                // a result.
                if (somethingChanged) {
                    showSaveDialog();
                } else {
                    finish() ;
                }
            }
        });

        // Hidden by default; setupViewPager and the page listener decide when it appears.
        nextLayout.setVisibility(View.GONE);

        // Only type 12 builds two pages, blood group then blood report, and relabels the bottom
        // button; every other listed type builds a single page, and an unlisted type builds none.
        if (profileType == 12) {
            editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentBlood.getInstance(profile.getModelMyBloodGroup(), profile, this)));
            editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentBloodReport.getInstance(profile.getBloodReport(), this)));
            ((TextView) findViewById(R.id.id_text)).setText(R.string.string_text_skip);
        } else {
            if (profileType == 1) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentOne.getInstance(profile)));
            } else if (profileType == 13) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentDisorders.getInstance(profile)));
            } else if (profileType == 3) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentAddMultiple.getInstance(profileType, profile.getArrayListChronic())));
            } else if (profileType == 4) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentMedications.getInstance(profileType, profile.getArrayListMedications())));
            } else if (profileType == 5) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentAddMultiple.getInstance(profileType, profile.getArrayListMedicines())));
            } else if (profileType == 6) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentAddMultiple.getInstance(profileType, profile.getArrayListGenetic())));
            } else if (profileType == 8) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentAddMultiple.getInstance(profileType, profile.getArrayListSurgeries())));
            } else if (profileType == 7) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentAddMultiple.getInstance(profileType, profile.getArrayListAllergies())));
            } else if (profileType == 9) {
                editModels.add(new ModelEmergencyProfileEdit(profileType, FragmentNote.getInstance(profile.getOtherDetails())));
            }
        }
        //update title
        updateTitle(editModels.get(0).getId(), 0);
    }


    private void setupViewPager() {
        viewPager = findViewById(R.id.id_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each entry's id equals profileType, so for type 12 the position chooses between
                // the blood and blood report titles.
                updateTitle(editModels.get(position).getId(), position);
                // Reaching page 1 shows the next button only when the activity was opened at page
                // 0, i.e. extra "17" was absent or 0.
                if (position == 1 && getIntent().getIntExtra("17", 0) == 0) {
                    nextLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(new EmergencyPagerAdapter(getSupportFragmentManager()));
        // Extra "17" is the starting page, default 0. Opened at page 0, the button shows at once
        // for types 3 to 8, while types 1, 9, 12 and 13 keep it hidden; type 12 shows it later on
        // reaching page 1.
        if (getIntent().getIntExtra("17", 0) == 0) {
            if (profileType != 13 && profileType != 1 && profileType != 9 && profileType != 12) {
                nextLayout.setVisibility(View.VISIBLE);
            }
        }
        // For example, extra "17" = 1 with type 12 opens straight at the blood report page.
        viewPager.setCurrentItem(getIntent().getIntExtra("17", 0));
    }


    //update title
    private void updateTitle(int type, int position) {
        // The blood title is the fallback for any type not listed below.
        int title = R.string.string_title_medical_details_blood;
        if (type == 12) {
            if (position == 0) {
                title = R.string.string_title_medical_details_blood;
            } else if (position == 1) {
                title = R.string.string_title_medical_details_blood_report;
            }
        } else if (type == 1) {
            title = R.string.string_text_emergency_title_one_value;
        } else if (type == 13) {
            title = R.string.string_text_emergency_title_disorders;
        } else if (type == 3) {
            title = R.string.string_title_chronic_medical;
        } else if (type == 4) {
            title = R.string.string_title_chronic_medications;
        } else if (type == 5) {
            title = R.string.string_title_medicines;
        } else if (type == 6) {
            title = R.string.string_title_genetic;
        } else if (type == 8) {
            title = R.string.string_title_surgeries;
        } else if (type == 7) {
            title = R.string.string_title_allergies;
        } else if (type == 9) {
            title = R.string.string_title_note;
        }

        // actionBar is null if no support action bar was installed; the title is then skipped.
        if (null != actionBar) {
            actionBar.setTitle(title);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityProfileEmergencyEdit.class.getSimpleName());

        // Without a profile in extra "13" the activity closes before inflating any layout, so no
        // other field is initialised.
        profile = getIntent().getParcelableExtra("13");
        if (profile == null) {
            finish();
        } else {
            profileType = getIntent().getIntExtra("14", 0);

            setContentView(R.layout.main_activity_profile_emergeny_edit);
            // Order matters: the toolbar must exist before createFragments sets the title, the
            // listeners are bound before the pager creates fragment views, and the pager needs
            // editModels filled.
            setupToolbar();
            createFragments();
            setSomethingChanged();
            setupViewPager();
        }
    }

    @Override
    public void notifyGoForqord() {
        // Moves to page 1, which only type 12 builds (blood group to blood report).
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the next button: pending changes show the save dialog instead of leaving.
        if (somethingChanged) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showSaveDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        // Save dismisses the dialog and calls the bound save listener but does not finish here; No
        // finishes without setting a result, so the edits are not returned.
        alertDialog.setMessage(getString(R.string.string_dialog_title_do_you_want))
                .setPositiveButton(R.string.string_button_name_save, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        customAlertDialog.dismiss();
                        saveViewListener.callToSave();
                    }
                }).setNegativeButton(R.string.string_button_name_no, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customAlertDialog) {
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up arrow closes without checking somethingChanged, unlike back.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    //intercept touch event and hide keyboard if showing
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Runs on every touch before normal dispatch. A null current focus or an unbound
            // keyboard listener throws inside the try and is ignored, so the touch is still
            // delivered.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keyboardListener.onHideKeyboard();
            }
        } catch (Exception e) {

        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void sendResponse(int type, ArrayList<String> stringArrayList, ArrayList<ModelMyDropDown> modelMyDropDownArrayList, String note) {
        // The result carries the type in "14" and the profile in "13", the same keys the launching
        // intent uses.
        Intent intent = new Intent();
        intent.putExtra("14", profileType);
        // Type 9 stores only the note, type 4 the dropdown list and types 3, 5, 6, 7 and 8 the
        // string list; any other type leaves the profile unchanged but still returns it.
        if (type == 9) {
            profile.setOtherDetails(note);
        } else if (type == 3) {
            profile.setArrayListChronic(stringArrayList);
        } else if (type == 4) {
            profile.setArrayListMedications(modelMyDropDownArrayList);
        } else if (type == 5) {
            profile.setArrayListMedicines(stringArrayList);
        } else if (type == 6) {
            profile.setArrayListGenetic(stringArrayList);
        } else if (type == 8) {
            profile.setArrayListSurgeries(stringArrayList);
        } else if (type == 7) {
            profile.setArrayListAllergies(stringArrayList);
        }
        intent.putExtra("13", profile);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void getResponseOf(ModelEmergencyProfile profile1) {
        // Returns the profile object supplied by the caller rather than the shared field, under
        // the same extra keys, and closes.
        Intent intent = new Intent();
        intent.putExtra("14", profileType);
        intent.putExtra("13", profile1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void notifyBloodGroupId(ModelMyDropDown modelMyDropDown) {
        // Records the blood group and sets a result with extra "17" true but stays open, so the
        // user can continue to the report page; a later getResponseOf replaces this result.
        profile.setModelMyBloodGroup(modelMyDropDown);
        Intent intent = new Intent();
        intent.putExtra("17", true);
        intent.putExtra("14", profileType);
        intent.putExtra("13", profile);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void notifyBloodReport(String str) {
        // The report is stored with status 2 before the profile is returned and the activity
        // finishes through getResponseOf.
        profile.setBloodReport(str);
        profile.setBloodReportStatus(2);
        getResponseOf(profile);
    }

    public void setSomethingChanged() {
        // bindListener is called on the fragment classes, not on instances, so the listeners are
        // registered once in onCreate before any fragment is shown; each only raises the flag.
        FragmentAddMultiple.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });

        FragmentOne.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });

        FragmentMedications.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });

        FragmentNote.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });

        FragmentBloodReport.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });

        FragmentDisorders.bindListener(new InterfaceParentHelpers.InterfaceSomethingChanged() {
            @Override
            public void somethingChanged() {
                somethingChanged = true;
            }
        });


    }

    /**
     * Overload of bindListener for the keyboard callback used in dispatchTouchEvent.
     */
    public static void bindListener(InterfaceParentHelpers.InterfaceKeyboard listener) {
        keyboardListener = listener;
    }

    /**
     * Serves the fragments prebuilt in createFragments instead of creating them on demand, so
     * getItem returns the same instance for a given position every time.
     */
    private class EmergencyPagerAdapter extends FragmentPagerAdapter {
        EmergencyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return editModels.size();
        }

        @Override
        public Fragment getItem(int position) {
            return editModels.get(position).getFragment();
        }
    }

    /**
     * Implemented by whichever object performs the save when Save is chosen in the dialog;
     * registered through the static bindListener.
     */
    public interface InterfaceSaveView {
        void callToSave();
    }
}
