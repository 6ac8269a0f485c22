/*
 * Opens a web page in an in-app WebView after checking that an address was passed and that the
 * device is online; if either check fails, it shows a toast and closes at once. The Chrome client
 * closes the progress bar and takes the page title once loading passes 75 percent. All menu
 * actions go through getCurrentUrl, so they follow navigation inside the view.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.keys.IntentInterface;
import ai.alleno.ui.main.extra.ShareData;
import ai.alleno.utils.helpers.HelperIntent;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page whose address comes under the "url" extra. Links open inside the same view, and
 * back walks the page history before closing. The menu shares, opens externally or copies the
 * address of the page on screen.
 */
public class ActivityBrowser extends AppCompatActivity {

    /**
     * Stays null when onCreate finishes early; getCurrentUrl and onBackPressed check for that.
     */
    private WebView webView;
    private UtilityClass utility;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityBrowser.class.getSimpleName());
        url = getIntent().getStringExtra(IntentInterface.INTENT_FOR_URL);
        // Both early exits finish before setContentView, so utility and webView are never set on
        // those paths.
        if (url == null || url.isEmpty()) {
            L.toastSom(this);
            finish();
        } else if (!CheckConnection.checkConnection(this)) {
            L.toastCon(this);
            finish();
        } else {
            setContentView(R.layout.common_activity_browser);
            utility = new UtilityClass(this);
            Toolbar toolbar = findViewById(R.id.id_app_bar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // This stays the title until progress passes 75, when the page title is set.
            setTitle("Loading...");
            webView = findViewById(R.id.activity_main_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            utility.startProgressBar();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Called many times during one load. Past 75 it runs on every later call, for
                    // example at 80, 95 and 100, closing the bar and updating the title each time.
                    if (progress > 75) {
                        utility.closeProgressBar();
                        if (view.getTitle() != null) {
                            setTitle(view.getTitle());
                        }
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load the link itself instead of passing it
                    // to another app.
                    return false;
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * The page on screen, or the address passed in while nothing has loaded yet.
     */
    private String getCurrentUrl() {
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl();
        }
        return url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.id_menu_share:
                LibraryShareFiles shareFiles = new LibraryShareFiles();
                shareFiles.setThings(this);
                // The share text is built from the address on screen. The subject is the current
                // title, which is still "Loading..." until progress passes 75.
                shareFiles.shareThings(getSupportFragmentManager(), new ShareData().getShareBrowserLinkData(getCurrentUrl()), String.valueOf(getTitle()));
                break;
            case R.id.id_menu_browser:
                new HelperIntent(this).intentForBrowser(getCurrentUrl());
                break;
            case R.id.id_menu_copy:
                utility.copyToClipboard("Link", getCurrentUrl());
                break;
        }
        // The home case also falls through to the superclass after finishing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When onCreate ended early, webView is null and back simply closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
