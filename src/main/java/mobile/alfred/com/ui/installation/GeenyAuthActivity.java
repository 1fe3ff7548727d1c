/*
 * Runs an OAuth authorization-code sign-in inside a WebView and hands the resulting code back to
 * the calling activity. The caller sets the static mode before launching. onCreate uses mode to
 * pick the start page, and setupActionBar uses it to pick the title. RedirectClient watches each
 * navigation; when the page redirects to the app's custom scheme, it pulls the code out with
 * parseCodeQuery, returns it as a result and finishes. Back steps through the web history first
 * and leaves the screen, with a backpressed flag, only once there is no page to go back to.
 */
package mobile.alfred.com.ui.installation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomProgress;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class GeenyAuthActivity extends AppCompatActivity {

    private CustomProgress progressBar;
    private String from;
    private GeenyAuthActivity instance;
    private WebView webView;
    /**
     * Read by both onCreate and setupActionBar, so it must be set before the activity starts;
     * being static, a value set for an earlier launch stays in effect until changed.
     */
    public static String mode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_auth);

        instance = this;

        setupActionBar();

        webView = (WebView) findViewById(R.id.auth_webview);

        webView.getSettings().setDomStorageEnabled(true);

        // Removes every stored cookie before loading, so the sign-in pages start without any
        // session left from an earlier visit.
        clearCookies();

        progressBar = (CustomProgress) findViewById(R.id.webview_progress);

        webView.setWebChromeClient(new ProgressClient());

        webView.setWebViewClient(new RedirectClient());

        webView.getSettings().setJavaScriptEnabled(true);

        String urlToLoad;
        // Only create_new_user gets the registration page, whose next parameter leads on to the
        // authorization request; every other mode, including signup and change_user, opens the
        // authorization page directly.
        switch (mode) {
            case "create_new_user":
                urlToLoad = "https://labs.geeny.io/register?next=/oauth2-provider/authorize/%3Fresponse_type%3Dcode%26redirect_uri%3Dapp%3A//com.example.app%26client_id%3DYOUR_CLIENT_ID";
                break;
            default:
                urlToLoad = "https://connect.geeny.io/oauth2-provider/authorize/?response_type=code&redirect_uri=app://com.example.app&client_id=YOUR_CLIENT_ID";
                break;
        }

        Log.e("urlToLoad", "" + urlToLoad);
        webView.loadUrl(urlToLoad);

        Intent i = getIntent();
        from = i.getStringExtra("from");
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK even when the user backs out; the caller can tell this case apart by
        // the backpressed extra, which is true, and the missing token.
        instance.setResult(RESULT_OK, new Intent().putExtra("backpressed", true));
        instance.finish();
    }

    class ProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.d("SONO QUI", "3 "+progress);
            int visibility = progressBar.getVisibility();
            // Shows the spinner while loading is below 100 and hides it at 100; the visibility
            // checks skip redundant setVisibility calls.
            if (progress < 100 && visibility != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                if (progress == 100 && visibility != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    class RedirectClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("redirect", "" + url);
            // Only the custom-scheme redirect is handled here. Returning true stops the WebView
            // from trying to load that scheme, while returning false for every other URL lets
            // normal page navigation continue.
            if (url.startsWith("app://com.example.app?")) {
                Log.e("redirect", "IF");
                // Extract the authorization code from the redirect
                String code = parseCodeQuery(url);
                // The caller reads the code as "token" ("expires" is absent, so it reads 0).
                setResult(RESULT_OK, new Intent().putExtra("token", code));
                finish();
                return true;
            } else {
                Log.e("redirect", "ELSE");
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    private void clearCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_onlyitle);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        CustomTextViewSemiBold title = (CustomTextViewSemiBold) getSupportActionBar().getCustomView().findViewById(android.support.v4.R.id.title);

        // Uses the same mode as onCreate; any unrecognised mode falls through to the plain login
        // title.
        switch (mode) {
            case "signup":
                title.setText(getResources().getString(R.string.signup_with_geeny));
                break;
            case "change_user":
                title.setText(getResources().getString(R.string.change_geeny_account));
                break;
            case "create_new_user":
                title.setText(getResources().getString(R.string.create_geeny_account));
                break;
            default:
                title.setText(getResources().getString(R.string.login_with_geeny));
                break;
        }

    }

    /**
     * Parses the query of the redirect URL as UTF-8 name/value pairs and returns the value of the
     * first pair named code, ignoring case. For a redirect whose query is code=abc&state=x, it
     * returns abc. It returns null when there is no code parameter or the URL is not a valid URI,
     * and that null is then sent as the token.
     */
    private String parseCodeQuery(String url) {
        Log.d("REMOTE_AUTH", "parseCodeQuery: " + url);
        try {
            List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(url), "UTF-8");
            for (NameValuePair nvp : parameters) {
                Log.d("parse code query", "Parsed parameters: " + nvp.getName() + " value: " + nvp.getValue());
                if (nvp.getName().equalsIgnoreCase("code")) {
                    return nvp.getValue();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView history, so a user deep in the
        // registration pages returns page by page; only with no history left does it leave through
        // onBackPressed. Returning true consumes the key so the default handling does not also
        // run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
