/*
 * Shows one of several fixed web pages in a WebView, picked by the "destinazione" intent extra,
 * under a custom action bar with a title and a back arrow. onCreate shows the spinner, builds the
 * action bar, configures the WebView, then loads the chosen URL and sets the matching title. The
 * WebViewClient hides the spinner when a page finishes and swaps in a local error page when
 * loading fails. Both the back arrow and the system back key go through openSettings, which starts
 * SettingsActivity.
 */
package mobile.alfred.com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomProgress;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.ui.settings.SettingsActivity;

public class GeneralWebView extends AppCompatActivity {

    private WebView webView;
    private CustomProgress progressBar;
    private CustomTextViewSemiBold titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_alfred);
        progressBar = (CustomProgress) findViewById(R.id.webview_progress);
        progressBar.setVisibility(View.VISIBLE);
        // Must run before the destination branch below, because it assigns titleView, which every
        // branch writes to.
        setupActionBar();
        String destination = getIntent().getStringExtra("destinazione");
        // A missing extra becomes "" so the equalsIgnoreCase calls below cannot throw; "" then
        // matches no branch and falls through to the terms page.
        if (destination == null) destination = "";

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            /** The help site out of reach: a plain page saying so takes its place. */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData("<html><body><h3>" + getString(R.string.not_available) + "</h3><p>" + failingUrl
                        + "</p><p>" + getString(R.string.check_internet) + "</p></body></html>", "text/html", "UTF-8");
            }
        });

        // Matching ignores case, so "FAQ" or "Faq" also opens the FAQ page; any value not listed,
        // including "", lands in the final else and shows the terms page.
        if (destination.equalsIgnoreCase("sitoweb")) {
            titleView.setText("HomeHub");
            webView.loadUrl("http://homehub.example");
        } else if (destination.equalsIgnoreCase("faq")) {
            titleView.setText("F.A.Q.");
            webView.loadUrl("http://www.homehub.example/support/faq");
        } else if (destination.equalsIgnoreCase("guide_devices")) {
            webView.loadUrl("http://homehub.example/supported-devices/");
            titleView.setText(R.string.tutorial_installation);
        } else if (destination.equalsIgnoreCase("about_us")) {
            webView.loadUrl("http://www.homehub.example");
            titleView.setText("HomeHub");
        } else {
            webView.loadUrl("http://homehub.example/terms.html");
            titleView.setText(R.string.terms_conditions);
        }

        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Replaces the default title with a custom layout, hides the home and up affordances, and
     * keeps a reference to the layout's title view for onCreate.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        // The title is looked up by the support library's title id inside the custom view; the
        // later setText calls in onCreate depend on this lookup succeeding.
        titleView = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        ImageView backView = (ImageView) bar.getCustomView().findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
    }

    /**
     * Opens SettingsActivity without finishing this activity. When the extra is present, any value
     * gives an intent with NO_HISTORY and NO_ANIMATION; only when it is absent is NEW_TASK added
     * as well.
     */
    public void openSettings () {
        String destination = getIntent().getStringExtra("destinazione");
        if (destination != null) {
            if (destination.equalsIgnoreCase("faq") || destination.equalsIgnoreCase("guide_devices")) {
                Intent backIntent = new Intent(GeneralWebView.this, SettingsActivity.class);
                backIntent.setFlags(backIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(backIntent);
            } else {
                Intent backIntent = new Intent(GeneralWebView.this, SettingsActivity.class);
                backIntent.setFlags(backIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(backIntent);
            }
        } else {
            Intent intent = new Intent(GeneralWebView.this, SettingsActivity.class);
            // NEW_TASK is combined with NO_HISTORY only here, for launches that came without a
            // destination extra.
            intent.setFlags(intent.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * super is not called, so the back key does not pop this activity itself; it starts
     * SettingsActivity on top instead.
     */
    @Override
    public void onBackPressed() {
        openSettings();
    }
}
