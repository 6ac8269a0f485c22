/*
 * Displays a ModelAdvise item taken from the launching intent: an HTML title, an optional
 * specialist message, and the item's about entries in a RecyclerView. onCreate must run
 * setupActionBar before setupContent, because the scroll listener installed there writes through
 * the actionBar field. While the page is scrolled more than 150 pixels down, the toolbar shows the
 * advise title and a shadow. Nearer the top, both are cleared and only the in-page title shows.
 */
package ai.alleno.ui.main.home;

import ai.alleno.R;
import ai.alleno.adapter.AboutAdapter;
import ai.alleno.models.ModelAdvise;
import ai.alleno.utils.custom.CustomTextView;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ActivityExploreAdvise extends AppCompatActivity {
    /**
     * Read once in onCreate; the scroll listener reads its title again on every scroll event.
     */
    private ModelAdvise advise;
    /**
     * Stored by setupActionBar so the scroll listener can change the title without looking the bar
     * up each time.
     */
    private ActionBar actionBar;

    /**
     * A null list hides the RecyclerView. An empty but non-null list still gets an adapter and
     * simply shows no rows.
     */
    private void setupRecycler() {
        if (advise.getAboutArrayList() != null) {
            RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            AboutAdapter adapter = new AboutAdapter(advise.getAboutArrayList());
            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.id_recycler_view).setVisibility(View.GONE);
        }
    }

    private void setupContent() {
        NestedScrollView nestedScrollView = findViewById(R.id.id_scroll_view);
        nestedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        nestedScrollView.setFocusableInTouchMode(true);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int i1, int i2, int i3) {
                // i1 is the new vertical scroll offset in pixels. For example, at 200 the title
                // and shadow appear, and scrolling back to 100 clears the title and hides the
                // shadow again.
                if (i1 > 150) {
                    actionBar.setTitle(advise.getTitle());
                    findViewById(R.id.id_view_shadow).setVisibility(View.VISIBLE);
                } else {
                    actionBar.setTitle("");
                    findViewById(R.id.id_view_shadow).setVisibility(View.GONE);
                }
            }
        });
        CustomTextView mTextTitle = findViewById(R.id.id_text_title);
        CustomTextView mTextDismis = findViewById(R.id.id_text_description);
        // Null or empty strings are skipped, so the layout's own title text stays. The specialist
        // message view is made visible only when it has text. The else branch repeats the same
        // checks with the pre-API-24 overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (advise.getTitle() != null && !advise.getTitle().equals("")) {
                mTextTitle.setText(Html.fromHtml(advise.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            }
            if (advise.getSpecialistMessage() != null && !advise.getSpecialistMessage().equals("")) {
                mTextDismis.setVisibility(View.VISIBLE);
                mTextDismis.setText(Html.fromHtml(advise.getSpecialistMessage(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            }
        } else {
            if (advise.getTitle() != null && !advise.getTitle().equals("")) {
                mTextTitle.setText(Html.fromHtml(advise.getTitle()), TextView.BufferType.SPANNABLE);
            }
            if (advise.getSpecialistMessage() != null && !advise.getSpecialistMessage().equals("")) {
                mTextDismis.setVisibility(View.VISIBLE);
                mTextDismis.setText(Html.fromHtml(advise.getSpecialistMessage()), TextView.BufferType.SPANNABLE);

            }
        }
        // The in-page back button and the toolbar up arrow both route to onBackPressed, so they
        // behave like the system back key.
        findViewById(R.id.id_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title starts blank; the scroll listener fills it in once the page passes the
            // threshold.
            actionBar.setTitle("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_explore_advise);
        advise = getIntent().getParcelableExtra("13");
        setupActionBar();
        setupContent();
        setupRecycler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
