package mobile.alfred.com.ui.installation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomProgress;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.AddAccountTask;
import unnamed.Home;
import unnamed.LinkedAccount;
import unnamed.RemoteDevicesLoadTask;
import unnamed.SmartDevice;
import unnamed.UpdateAccountTask;
import unnamed.User;

/**
 * Links a brand account through the brand's own sign-in page (OAuth) and returns the account's
 * devices to the install wizard. The page given in the "url" extra is loaded in a WebView; when it
 * redirects to the "redirect_uri" extra (default "app://com.example.app") the "code" or
 * "access_token" of the redirect is taken as the account's token. The account of brand "brand" is
 * then added to the current home (AddAccountTask), or updated when the home already has one
 * (UpdateAccountTask), and its devices of type "type" are loaded (RemoteDevicesLoadTask).
 * The screen finishes with RESULT_OK and the devices in Container.setDevicesToInstall, the account
 * id in "accountId" and the token in "token"; failures finish with RESULT_CANCELED.
 */
public class RemoteAuthActivity extends AppCompatActivity {

    private static final String TAG = "RemoteAuthActivity";
    private static final String DEFAULT_REDIRECT = "app://com.example.app";

    private static RemoteAuthActivity instance;

    private WebView webView;
    private CustomProgress progressBar;
    private String brand;
    private String type;
    private String redirectUri;
    private String token;
    private boolean tokenReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_auth);
        instance = this;

        Intent intent = getIntent();
        brand = intent.getStringExtra("brand");
        type = intent.getStringExtra("type");
        redirectUri = intent.getStringExtra("redirect_uri");
        if (redirectUri == null) {
            redirectUri = DEFAULT_REDIRECT;
        }
        String url = intent.getStringExtra("url");

        setupActionBar();

        progressBar = (CustomProgress) findViewById(R.id.webview_progress);
        webView = (WebView) findViewById(R.id.auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // no session of an earlier sign-in is reused
        CookieManager.getInstance().removeAllCookie();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (!tokenReceived) {
                    progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loading) {
                return onRedirect(loading);
            }

            @Override
            public void onPageStarted(WebView view, String loading, android.graphics.Bitmap favicon) {
                if (!onRedirect(loading)) {
                    super.onPageStarted(view, loading, favicon);
                }
            }
        });

        if (url == null || brand == null) {
            Log.d(TAG, "nothing to sign in to: url " + url + " brand " + brand);
            finishWithToken(RESULT_CANCELED, null);
            return;
        }
        Log.d(TAG, "loading " + url);
        webView.loadUrl(url);
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.abs_layout_onlyitle);
        bar.setHomeButtonEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) bar.getCustomView().findViewById(android.support.v4.R.id.title);
        title.setText(brand != null ? brand + " ACCOUNT" : "");
    }

    /**
     * True when the page is the redirect: its token is read and the account step starts.
     */
    private boolean onRedirect(String loading) {
        if (loading == null || !loading.startsWith(redirectUri)) {
            return false;
        }
        if (tokenReceived) {
            return true;
        }
        tokenReceived = true;
        Uri redirect = Uri.parse(loading);
        String received = redirect.getQueryParameter("code");
        if (received == null) {
            received = redirect.getQueryParameter("access_token");
        }
        if (received == null && redirect.getFragment() != null) {
            // implicit grants put the token in the fragment: #access_token=...&token_type=...
            Uri fragment = Uri.parse("?" + redirect.getFragment());
            received = fragment.getQueryParameter("access_token");
        }
        if (received == null) {
            String error = redirect.getQueryParameter("error");
            Log.d(TAG, "redirect without token, error " + error);
            finishWithToken(RESULT_CANCELED, null);
            return true;
        }
        token = received;
        webView.stopLoading();
        progressBar.setVisibility(View.VISIBLE);
        linkAccount();
        return true;
    }

    /**
     * Adds the account, or updates the home's existing account of this brand with the new token.
     */
    private void linkAccount() {
        Container container = ((GideonApplication) getApplication()).getContainer();
        Home home = container.getCurrentHome();
        LinkedAccount existing = null;
        if (home != null && home.getAccounts() != null) {
            for (LinkedAccount account : home.getAccounts()) {
                if (account.getBrand() != null && account.getBrand().equalsIgnoreCase(brand)) {
                    existing = account;
                    break;
                }
            }
        }
        if (existing != null) {
            existing.setToken(token);
            new UpdateAccountTask(this, container.getUser(), existing).execute();
        } else {
            LinkedAccount account = new LinkedAccount();
            account.setBrand(brand);
            account.setToken(token);
            account.setHomeId(container.getCurrentHomeId());
            new AddAccountTask(this, account).execute();
        }
    }

    /**
     * AddAccountTask hands over the account the server created.
     */
    public void onAccountReady(LinkedAccount account) {
        startAccountTask(account.getId());
    }

    /**
     * Loads the devices of the linked account for the type being installed.
     */
    public void startAccountTask(String accountId) {
        progressBar.setVisibility(View.VISIBLE);
        new RemoteDevicesLoadTask(this, accountId, type).execute();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The devices become the wizard's devices to install, tied to the account and current home.
     */
    public void onDevicesLoaded(ArrayList<SmartDevice> devices, String accountId) {
        Container container = ((GideonApplication) getApplication()).getContainer();
        for (SmartDevice device : devices) {
            device.setAccountId(accountId);
            device.setHomeId(container.getCurrentHomeId());
        }
        container.setDevicesToInstall(devices);
        Intent result = new Intent();
        result.putExtra("accountId", accountId);
        result.putExtra("token", token);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Ends the sign-in with resultCode, carrying the token (null on failure).
     */
    public void finishWithToken(int resultCode, String token) {
        Intent result = new Intent();
        result.putExtra("token", token);
        setResult(resultCode, result);
        finish();
    }

    /**
     * Shows an error on the sign-in screen now open, then closes it as cancelled.
     */
    public static void showError(String message) {
        final RemoteAuthActivity activity = instance;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideProgress();
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.oops))
                .content(message)
                .icon(activity.getResources().getDrawable(R.drawable.errore))
                .titleColor(activity.getResources().getColor(R.color.blu_gideon))
                .contentColor(activity.getResources().getColor(R.color.blu_gideon))
                .positiveText(activity.getString(R.string.ok))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.finishWithToken(Activity.RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    /**
     * Offers to send the account update again; cancelling closes the screen as cancelled.
     */
    public void showRetryDialog(String title, String message, final LinkedAccount account) {
        hideProgress();
        if (isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .positiveText(getString(R.string.retry))
                .negativeText(getString(R.string.cancel))
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        progressBar.setVisibility(View.VISIBLE);
                        User user = ((GideonApplication) getApplication()).getContainer().getUser();
                        new UpdateAccountTask(RemoteAuthActivity.this, user, account).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finishWithToken(RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the sign-in pages first
        if (keyCode == KeyEvent.KEYCODE_BACK && !tokenReceived && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("back", true);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
