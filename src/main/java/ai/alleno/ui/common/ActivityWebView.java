package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one of three pages, chosen by the int extra "14", which defaults to 0. Values outside 0..2
 * get the terms title but load home.example; for example, 3 does this.
 */
public class ActivityWebView extends AppCompatActivity{


    /**
     * These match the values of the "14" extra.
     */
    public static final int WEBVIEW_POLICY = 0;
    public static final int WEBVIEW_TC = 1;
    public static final int WEBVIEW_PROFILE = 2;

    /**
     * get the proper title for the activity
     */
    private void setupTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if(webViewType == 2)
            setTitle(getString(R.string.string_activity_name_about));
            else if(webViewType == 0)
                setTitle(getString(R.string.string_activity_name_privacy_policy));
            else setTitle(getString(R.string.string_activity_name_terms));

            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is walked first, and the activity closes only when there is none.
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * keeps pages of the own sites inside the web view and opens other pages externally
     */
    private class PageClient extends WebViewClient{

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(ActivityWebView.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The decision uses the host of the requested page. Types 0 and 1 stay inside
            // for docs.example, and type 2 for home.example.
            if(view.getUrl()!=null){
                if(webViewType == 0) {
                    String host = request.getUrl().getHost();
                    // This is the own web site, so do not override; let the WebView load the page
                    if ("docs.example".equals(host)) {
                        return false;
                    }
                }else if(webViewType == 2){
                    String host = request.getUrl().getHost();
                    // This is the own web site, so do not override; let the WebView load the page
                    if ("home.example".equals(host)) {
                        return false;
                    }
                }else{
                    String host = request.getUrl().getHost();
                    // This is the own web site, so do not override; let the WebView load the page
                    if ("docs.example".equals(host)) {
                        return false;
                    }
                }
            }
            //handle the url
            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            view.getContext().startActivity(intent);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }


    /**
     * closes the activity when the home button of the action bar is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes directly, ignoring web history, unlike the back key.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private WebView webView;
    private int webViewType = 0; // 0 for privacy policy, 1 for terms and conditions, 2 for about

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewType = getIntent().getIntExtra("14", 0);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityWebView.class.getSimpleName()+"_"+webViewType);
        if(CheckConnection.checkConnection(this)) {
            final UtilityClass uc = new UtilityClass(this);
            setContentView(R.layout.common_activity_webview);
            try {
                setupTitle();
                webView = findViewById(R.id.activity_main_webview);
                webView.getSettings().setJavaScriptEnabled(true);

                // This stays the title until progress passes 75, when the page title is set.
                setTitle("Loading...");
                uc.startProgressBar();
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Runs on every callback above 75, so at 80 and again at 100. The title
                        // and the script can therefore run more than once.
                        if (progress > 75) {
                            uc.closeProgressBar();
                            if(webViewType == 2) setTitle(getString(R.string.string_activity_name_about));
                            else if(webViewType == 0) setTitle(getString(R.string.string_activity_name_privacy_policy));
                            else setTitle(getString(R.string.string_activity_name_terms));
                            if (webViewType == 0) {
                                // On the privacy page this hides the navbar and footer and clears
                                // padding. It indexes [0], so those elements must exist.
                                webView.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.padding = '0px'; document.getElementsByClassName('navbar-default')[0].style.display = 'none'; document.getElementsByClassName('footer')[0].style.display = 'none'; document.getElementsByClassName('container')[0].style.padding = '0px'; })()");
                            }
                        }
                    }
                });

                webView.setWebViewClient(new PageClient());
                if (webViewType == 0) {
                    webView.loadUrl("http://docs.example/privacy-policy");
                } else if(webViewType == 1){
                    webView.loadUrl("http://docs.example/terms-conditions");
                }else{
                    webView.loadUrl("https://home.example");
                }
            }catch (Exception e){

            }

        }else{
            L.toastCon(this);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }
}
