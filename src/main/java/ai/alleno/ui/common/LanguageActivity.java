/*
 * Shows a grouped list of app languages, lets the user pick one, stores it and switches the app
 * locale to it. loadLanguages builds the groups and marks the language whose title matches the
 * stored preference, recording its group and row in activity fields. An outer RecyclerView shows
 * one row per group, and each row holds its own nested RecyclerView of languages. Clicks in any
 * nested list read and update the shared selection fields to clear the previous check mark. A
 * click then submits at once: the choice is saved, the locale applied and the language returned as
 * the activity result before the activity finishes.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.models.ModelLanguage;
import ai.alleno.models.ModelLanguageParent;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.UtilityClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import tk.zalmelix.volley.helpers.CheckOs;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Request code that callers can pass when starting this screen for a result; nothing in this
     * class reads it.
     */
    public static final int ACTION_REQUEST_ACTIVITY_LANGUAGE = 99;
    /**
     * Language groups shown in the outer list; this same list object is handed to the adapter and
     * is saved and restored under key "S".
     */
    private ArrayList<ModelLanguageParent> parents = new ArrayList<>();
    private RecyclerAdapter adapter;

    /**
     * Group index and row index of the current choice, shared by every nested adapter so that a
     * click can find and clear the previous check mark; both stay 0 when no stored language
     * matches.
     */
    private int selectedParentPosition, selectedChildPosition;
    /**
     * Language saved and returned on submit; it is null until loadLanguages finds a match or a row
     * is clicked.
     */
    private ModelLanguage selectedLanguage;

    private void clearParents() {
        if (parents != null) parents.clear();

    }

    private void loadLanguages() {

        ArrayList<ModelLanguage> languages = new ArrayList<>();
        // These ids drive the switch in applyLocale: 0, 1, 3 and 4 map to English, "hi", "pa" and
        // "bn", and id 2 is not used.
        languages.add(new ModelLanguage(0, "English", "English"));
        languages.add(new ModelLanguage(1, "Hindi", "हिंदी"));
        languages.add(new ModelLanguage(3, "Punjabi", "ਪੰਜਾਬੀ"));
        parents.add(new ModelLanguageParent(languages, "India"));
        languages.add(new ModelLanguage(4, "Bangla", "বাঙালি"));

        // Matching is by title against the stored value, so a stored title of "Hindi" marks the
        // second row and records group 0, row 1.
        String mLanguage = FcmSharedPreference.getInstance(this).getLanguage();
        int i = 0, j = 0;
        for (ModelLanguageParent parent : parents) {
            j = 0;
            for (ModelLanguage l : parent.getArrayList()) {
                if (l.getTitle().equals(mLanguage)) {
                    l.setSelected(true);
                    selectedLanguage = l;
                    selectedChildPosition = j;
                    selectedParentPosition = i;
                    // The break leaves only the inner loop; i still counts the remaining groups,
                    // but the recorded positions change again only if another title also matches.
                    break;
                }
                j++;
            }
            i++;
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setFocusableInTouchMode(true);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setParents(parents);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyLocale(int languageId) {
        Resources resources = getBaseContext().getResources();
        Configuration configuration = new Configuration();
        Locale locale;
        // Unknown ids fall through the default label to English, so any id outside 0, 1, 3 and 4
        // gives an English locale.
        switch (languageId) {
            default:
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("hi");
                break;
            case 3:
                locale = new Locale("pa");
                break;
            case 4:
                locale = new Locale("bn");
                break;

        }
        // The new locale becomes the default and is pushed into the base context's resources, so
        // resources loaded afterwards use it.
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        configuration.locale = locale;
        createConfigurationContext(configuration);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow is shown only to logged-in users.
            if (MyApplication.isLoggedIn())
                actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Select a Language");
            actionBar.setSubtitle("Click to select your personal language.");
        }
    }


    @Override
    public void onBackPressed() {
        // The list is emptied after super runs, as the activity is closing.
        super.onBackPressed();
        clearParents();

    }

    public void onClickSubmit(View view) {
        // selectedLanguage must be non-null here; the title and the id are stored together, and
        // the id is what applyLocale uses to pick the locale.
        FcmSharedPreference.getInstance(this).savedLanguage(selectedLanguage.getTitle(), selectedLanguage.getId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            applyLocale(selectedLanguage.getId());

        // The chosen language is returned under extra key "13", and finishing is posted to run 80
        // ms later instead of at once.
        setResult(RESULT_OK, new Intent().putExtra("13", selectedLanguage));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 80);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        UtilityClass utilityClass = new UtilityClass(this);
        setupToolbar();
        // On recreation the groups come back from the bundle together with each model's selected
        // flag; the selection fields are not stored in the bundle.
        if (savedInstanceState != null) {
            parents = savedInstanceState.getParcelableArrayList("S");

        } else {
            loadLanguages();
        }
        // Runs after the list is filled or restored, so the adapter is given the current groups.
        setupRecyclerView();
        utilityClass.hideSoftKeyboard();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, is handled as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("S", parents);
    }

    /**
     * Binds one row per language group; each row's holder owns a nested child adapter that
     * receives the group's languages and index on every bind, so a recycled holder is pointed at
     * its new group.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private ArrayList<ModelLanguageParent> parents = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapter.ViewHolder holder, int position) {
            ModelLanguageParent parent = parents.get(position);
            holder.titleView.setText(parent.getTitle());
            holder.childAdapter.setLanguages(position, parent.getArrayList());


        }

        @NonNull
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language_parent, parent, false));
        }

        public void setParents(ArrayList<ModelLanguageParent> parents) {
            this.parents = parents;
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RecyclerAdapterChild childAdapter;


            private ViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.id_text_title);

                // Nested scrolling is turned off so that the inner list moves with the outer list
                // instead of scrolling by itself.
                RecyclerView recyclerView = itemView.findViewById(R.id.id_recycler_view);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(LanguageActivity.this));
                childAdapter = new RecyclerAdapterChild();
                recyclerView.setAdapter(childAdapter);



            }

        }
    }

    class RecyclerAdapterChild extends RecyclerView.Adapter<RecyclerAdapterChild.ViewHolder> {
        /**
         * parentPosition tells a click which group this list shows; itemCount is cached in
         * setLanguages for the divider check.
         */
        private int parentPosition, itemCount;
        private ArrayList<ModelLanguage> languages = new ArrayList<>();
        /**
         * Chooses which Html.fromHtml overload binding calls; the form taking
         * FROM_HTML_MODE_LEGACY runs only when this is true, and the NewApi suppression covers
         * that call.
         */
        private boolean showHtml = CheckOs.checkForNogout();

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(@NonNull RecyclerAdapterChild.ViewHolder holder, int position) {

            ModelLanguage parent = languages.get(position);
            // The check mark follows the model's selected flag, so a rebind after a flag is
            // cleared hides it.
            if (parent.isSelected()) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }

            if (showHtml) {
                holder.titleView.setText(Html.fromHtml(parent.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            } else {
                holder.titleView.setText(Html.fromHtml(parent.getTitle()), TextView.BufferType.SPANNABLE);
            }
            holder.languageView.setText(parent.getLanguage());

            // The divider is hidden only under the last row; with three languages, row 2 gets
            // none.
            if (position == itemCount - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);

            }
        }

        @NonNull
        @Override
        public RecyclerAdapterChild.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language_child, parent, false));
        }

        /**
         * Called on each outer bind; it replaces the list and group index and redraws every row.
         */
        void setLanguages(int position, ArrayList<ModelLanguage> languages) {
            this.languages = languages;
            this.parentPosition = position;
            this.itemCount = languages.size();
            notifyDataSetChanged();


        }


        @Override
        public int getItemCount() {
            return languages.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleView, languageView;
            private AppCompatImageView checkImage;
            private View divider;

            ViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.id_text_title);
                languageView = view.findViewById(R.id.id_text_language);
                checkImage = view.findViewById(R.id.id_image);
                divider = view.findViewById(R.id.id_view);

                // Clicks are taken on the row's container view rather than on the whole item.
                view.findViewById(R.id.id_linear_parent).setOnClickListener(this);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View view) {
                // The previous choice is cleared in place: in this group only its row is redrawn,
                // while in another group the outer adapter rebinds that whole group.
                if (parentPosition == selectedParentPosition) {
                    languages.get(selectedChildPosition).setSelected(false);
                    notifyItemChanged(selectedChildPosition);
                } else {
                    parents.get(selectedParentPosition).getArrayList().get(selectedChildPosition).setSelected(false);
                    adapter.notifyItemChanged(selectedParentPosition);
                }
                // The new check mark is shown directly on this row's view, then the group, row and
                // language are recorded and the choice is submitted without a separate confirm
                // step.
                selectedParentPosition = parentPosition;
                itemView.findViewById(R.id.id_linear_parent).setSelected(true);
                checkImage.setVisibility(View.VISIBLE);
                selectedChildPosition = getAdapterPosition();
                selectedLanguage = languages.get(selectedChildPosition);
                onClickSubmit(null);

            }


        }
    }


}
