/*
 * Collects a local hub's username, password, local IP and optional remote IP and port, then either
 * returns them as result extras for a new installation or, in settings mode, saves them into the
 * current home's Fibaro linked account. The install button first checks the required fields. It
 * then goes through Wi-Fi or SSID checks, or the remote pair check, to checkRemotePort, which may
 * ask for confirmation before submitInstallation. Install mode pre-fills the remote IP with
 * FetchPublicIpTask. Settings mode fills the form from the stored account, runs UpdateAccountTask
 * on a private thread pool, and registers a receiver that onDestroy removes again.
 */
package mobile.alfred.com.ui.installation;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.LinkedAccount;
import unnamed.SmartDevice;
import unnamed.User;
import unnamed.UpdateAccountTask;

public class LocalHubInstallationActivity extends AppCompatActivity {

    /**
     * Form fields read by the install-button validation and by submitInstallation; spaces and
     * quotes are stripped only when values are submitted, not as the user types.
     */
    private CustomEditTextRegular usernameInput, passwordInput, localIpInput, remoteIpInput, remotePortInput, currentNetworkInput;
    private CustomButtonSemiBold installButton;
    /**
     * Holds this activity so anonymous listeners and dialog callbacks can use it as a Context and
     * call its methods.
     */
    private LocalHubInstallationActivity activity;
    private Container container;
    private BroadcastReceiver receiver;
    private User user;
    private boolean fromSettings;
    /**
     * Stays null in install mode; in settings mode it is the first Fibaro-branded account of the
     * current home, filled in onCreate and changed by submitInstallation.
     */
    private LinkedAccount fibaroHub = null;
    /**
     * Replaced on each showProgress call, so dismissProgress can only close the most recently
     * shown dialog.
     */
    private ProgressDialog progressDialog;
    private WifiManager wifiManager;
    /**
     * The raw SSID from WifiManager, which Android reports in double quotes or as "<unknown
     * ssid>"; every display and submit strips the quotes, and onResume and refreshSsid read it
     * again.
     */
    private String ssid, brand;
    /**
     * Used only for UpdateAccountTask; FetchPublicIpTask uses AsyncTask's default execute.
     */
    private ThreadPoolExecutor executor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_hub_installation);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // ThreadPoolExecutor adds threads beyond the 60 core ones only once the 80-slot queue is
        // full, so up to 60 running plus 80 queued tasks run on 60 threads, and past 80 threads
        // with a full queue further submissions are rejected.
        int CORE_POOL_SIZE = 60;
        int MAX_POOL_SIZE = 80;
        int BACKUP_POOL_SIZE = 80;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(BACKUP_POOL_SIZE);
        // Keep-alive applies to all threads, core ones included, which idle out after 10 seconds.
        int KEEP_ALIVE_TIME = 10;
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                queue);
        executor.allowCoreThreadTimeOut(true);

        // A missing extra defaults to false, which selects install mode.
        fromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        Log.e("isFromSettings", "" + fromSettings);

        // initViews must run before setupActionBar, because setupActionBar sets the text of
        // installButton, which initViews looks up.
        initViews();
        setupActionBar();

        ssid = wifiManager.getConnectionInfo().getSSID();

        brand = getIntent().getStringExtra("brand");

        // Shows the current network with quotes removed, e.g. "\"Home\"" is shown as "SSID: Home";
        // settings mode may replace this below with the stored SSID.
        currentNetworkInput.setText("SSID: " + ssid.trim().replace("\"", ""));


        if (fromSettings) {
            user = container.getUser();

            // Takes the first account whose brand matches "Fibaro" in any letter case; the break
            // keeps later matches from replacing it.
            for (LinkedAccount account : container.getCurrentHome().getAccounts()) {
                if (account.getBrand().equalsIgnoreCase("Fibaro")) {
                    fibaroHub = account;
                    break;
                }
            }
            // A stored SSID is shown instead of the current network's, because the account was set
            // up on that network.
            if (fibaroHub.getSsid() != null) {
                currentNetworkInput.setText("SSID: " + fibaroHub.getSsid().trim().replace("\"", ""));
            }

            String username = fibaroHub.getAccountUsername();
            String password = fibaroHub.getAccountPsw();
            String remoteIp = fibaroHub.getRemoteIp();
            String remotePort = fibaroHub.getRemotePort();
            String localIp = fibaroHub.getLocalIp();

            usernameInput.setText(username);
            passwordInput.setText(password);

            // Remote fields are filled only when stored, so an account without remote access keeps
            // them blank and the button treats it as a local-only setup.
            if (remoteIp != null) {
                remoteIpInput.setText(remoteIp);
            }
            if (remotePort != null) {
                remotePortInput.setText(remotePort);
            }

            localIpInput.setText(localIp);

            // Registered only in settings mode; onDestroy unregisters under the same flag.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("updateFibaroNotification");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {


                    // The dialog cannot be cancelled by touch or back, so the user can leave it
                    // only with OK, which closes the activity.
                    new MaterialDialog.Builder(activity).content(getResources().getString(R.string.account_fibaro_updated_setting)).title(getResources().getString(R.string.oops)).titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).canceledOnTouchOutside(false).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            finish();
                        }
                    }).icon(getResources().getDrawable(R.drawable.errore))
                            .positiveText(getResources().getString(R.string.ok)).show();
                }

            };
            registerReceiver(receiver, intentFilter);

        } else {
            // Install mode pre-fills the remote IP without a progress dialog; dismissProgress in
            // onPostExecute does nothing when none is showing.
            new FetchPublicIpTask().execute((Void) null);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions but lets queued or running update tasks finish.
        executor.shutdown();
        // Exceptions from unregistering are ignored so that teardown always completes.
        try {
            if (fromSettings) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        usernameInput = (CustomEditTextRegular) findViewById(R.id.username);
        passwordInput = (CustomEditTextRegular) findViewById(R.id.password);
        localIpInput = (CustomEditTextRegular) findViewById(R.id.localIP);
        remoteIpInput = (CustomEditTextRegular) findViewById(R.id.remoteIP);
        remotePortInput = (CustomEditTextRegular) findViewById(R.id.remotePort);
        currentNetworkInput = (CustomEditTextRegular) findViewById(R.id.currentNetwork);
        installButton = (CustomButtonSemiBold) findViewById(R.id.installHub);

        // Every required field is checked, even after one fails, so all blank ones are marked at
        // once. Each failure calls requestFocus, so the last blank field in check order gets
        // focus. For example, with local IP and password blank, both shake and the password field
        // has focus.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                boolean retValue = true;

                if (localIpInput.getText().toString().equals("")) {
                    localIpInput.setError(getResources().getString(R.string.required_field));
                    localIpInput.startAnimation(animShake);
                    localIpInput.requestFocus();
                    retValue = false;
                }

                if (usernameInput.getText().toString().equals("")) {
                    usernameInput.setError(getResources().getString(R.string.required_field));
                    usernameInput.startAnimation(animShake);
                    usernameInput.requestFocus();
                    retValue = false;
                }

                if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError(getResources().getString(R.string.required_field));
                    passwordInput.startAnimation(animShake);
                    passwordInput.requestFocus();
                    retValue = false;
                }


                // Trimmed text is compared, so a field with only spaces counts as blank. Both
                // remote fields blank means a local-only setup that needs a known Wi-Fi SSID and
                // the user's confirmation. Both filled goes to the SSID check. Exactly one filled
                // opens showRemotePortError.
                if (retValue) {

                    //Remote IP NOT INSERTED AND REMOTE PORT NOT INSERTED
                    if (remotePortInput.getText().toString().trim().equalsIgnoreCase("") && remoteIpInput.getText().toString().trim().equalsIgnoreCase("")) {
                        //CHECK WIFI
                        if (Utils.userIsConnectedToWifi(activity)) {
                            //WIFI CONNECTED
                            if (!ssid.trim().replace("\"", "").equalsIgnoreCase("") && !ssid.trim().equalsIgnoreCase("<unknown ssid>")) {
                                //WIFI CONNECTED - SHOW NETWORK
                                confirmWifiNetwork();

                            } else {
                                //SHOW ERROR
                                showOopsDialog(getResources().getString(R.string.fibaro_local_installation));
                            }

                        } else {
                            //SHOW ERROR
                            showOopsDialog(getResources().getString(R.string.fibaro_local_installation));
                        }

                    } else if (!remotePortInput.getText().toString().trim().equalsIgnoreCase("") && !remoteIpInput.getText().toString().trim().equalsIgnoreCase("")) {
                        //REMOTE IP INSERTED AND REMOTE PORT INSERTED AND LOCAL IP INSERTED
                        //CHECK SSID (a new installation only; settings may update a hub remotely, away from its Wi-Fi)

                        if (fromSettings || (!ssid.trim().replace("\"", "").equalsIgnoreCase("") && !ssid.trim().equalsIgnoreCase("<unknown ssid>"))) {

                            // Both remote fields are set, so no Wi-Fi confirmation dialog is shown
                            // and the flow goes straight to the port-80 check.
                            checkRemotePort();
                        } else {
                            // Reached only in install mode when the SSID is empty or unknown.
                            showErrorDialog(getString(R.string.check_your_SSID));
                        }

                    } else {
                        //ONLY ONE OF REMOTE IP AND REMOTE PORT INSERTED
                        showRemotePortError(getResources().getString(R.string.insert_remote_port));
                    }

                }
            }
        });
    }

    /**
     * OK only closes the dialog so the user can complete the missing remote field. The negative
     * button instead drops remote access: it clears both fields, nulls the account's remote values
     * in settings mode, and continues. Because the port is now blank, checkRemotePort goes
     * straight to submitInstallation.
     */
    private void showRemotePortError(String message) {
        new MaterialDialog.Builder(activity).title(getResources().getString(R.string.oops)).content(message).titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok)).negativeText(R.string.dont_enable_remote_access).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog materialDialog) {
                super.onNegative(materialDialog);
                remotePortInput.setText("");
                remoteIpInput.setText("");

                if (fibaroHub != null) {
                    fibaroHub.setRemoteIp(null);
                    fibaroHub.setRemotePort(null);
                }

                checkRemotePort();

            }
        }).show();

    }


    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);//your custom layout
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar mActionBar = getSupportActionBar();
        // The title view is looked up by the support library's title id inside the custom action
        // bar layout.
        CustomTextViewSemiBold mTitleTextView = (CustomTextViewSemiBold) mActionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        CustomTextViewItalic mTextViewRight = (CustomTextViewItalic) mActionBar.getCustomView().findViewById(R.id.textRight);
        mTextViewRight.setVisibility(View.INVISIBLE);
        ImageView mImageViewBack = (ImageView) mActionBar.getCustomView().findViewById(R.id.back);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The mode sets both the screen title and the button label (install or update).
        if (!fromSettings) {
            mTitleTextView.setText(R.string.fibaro_installation);
            installButton.setText(getResources().getString(R.string.install));
        } else {
            mTitleTextView.setText(R.string.fibaro_settings);
            installButton.setText(getResources().getString(R.string.update));
        }

    }


    /**
     * Shows the stripped SSID for confirmation. Yes continues to checkRemotePort. No opens the
     * system Wi-Fi picker, and the user must press the button again after onResume has reread the
     * SSID.
     */
    private void confirmWifiNetwork() {
        new MaterialDialog.Builder(activity).content(getResources().getString(R.string.is_this_wifi) + "\n\n" + ssid.trim().replace("\"", "")).icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .title(getResources().getString(R.string.important))
                .positiveText(getResources().getString(R.string.yes))
                .negativeText(getResources().getString(R.string.no))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        checkRemotePort();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                }).show();

    }

    private void checkRemotePort() {
        // The untrimmed text is compared, so only exactly "80" asks for confirmation; the back
        // button just closes the dialog and leaves the form as it was.
        if (remotePortInput.getText().toString().equalsIgnoreCase("80")) {
            new MaterialDialog.Builder(activity).title(getResources().getString(R.string.confirm)).content(R.string.remote_port_80).titleColor(getResources().getColor(R.color.blu_gideon))
                    .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon))
                    .icon(getResources().getDrawable(R.drawable.errore))
                    .positiveText(getResources().getString(R.string.proceed))
                    .negativeText(getResources().getString(R.string.back))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            submitInstallation();
                        }

                    }).show();
        } else {
            submitInstallation();
        }
    }

    private void submitInstallation() {

        // Install mode saves nothing here. It puts a one-item list with a Hub SmartDevice for the
        // current home into the container, and returns the form values to the caller with
        // RESULT_OK.
        if (!fromSettings) {
            SmartDevice hub = new SmartDevice();
            hub.setBrand(brand);
            hub.setType("Hub");
            hub.setHomeId(container.getCurrentHomeId());

            ArrayList<SmartDevice> devices = new ArrayList<>();
            devices.add(hub);
            container.setDevicesToInstall(devices);

            Intent intent = new Intent();
            intent.putExtra("hub_password", passwordInput.getText().toString().trim());
            intent.putExtra("hub_username", usernameInput.getText().toString().trim());
            // Spaces are removed inside IPs and port, while username and password are only
            // trimmed, e.g. remote port " 8 080 " is sent as "8080".
            intent.putExtra("hub_remote_ip", remoteIpInput.getText().toString().trim().replace(" ", ""));
            intent.putExtra("hub_remote_port", remotePortInput.getText().toString().trim().replace(" ", ""));
            intent.putExtra("hub_local_ip", localIpInput.getText().toString().trim().replace(" ", ""));
            // The local port is always sent as "80"; the form has no field for it.
            intent.putExtra("hub_local_port", "80");
            intent.putExtra("hub_ssid", ssid.trim().replace("\"", ""));

            activity.setResult(RESULT_OK, intent);
            activity.finish();

        } else {

            // The token is "username:password" when the remote port is blank, otherwise
            // "username:password#remoteIp:remotePort". For example, user "u", password "p", remote
            // IP "host" and port "8 080" give "u:p#host:8080".
            String token = "";

            if (remotePortInput.getText().toString().trim().equalsIgnoreCase("")) {
                token = usernameInput.getText().toString().trim() + ":" + passwordInput.getText().toString().trim();
            } else {
                token = usernameInput.getText().toString().trim() + ":" +
                        passwordInput.getText().toString().trim() + "#" + remoteIpInput.getText().toString().trim()
                        + ":" + remotePortInput.getText().toString().trim().replace(" ", "");
            }

            // Line breaks are removed from the token before saving.
            fibaroHub.setToken(token.replace("\n", ""));
            // The refresh-token field holds the local address with port 80, e.g. local IP "hub"
            // gives "hub:80"; expires is set to "0".
            fibaroHub.setRefreshToken(localIpInput.getText().toString().trim() + ":80");
            fibaroHub.setExpires("0");

            fibaroHub.setAccountUsername(usernameInput.getText().toString().trim());
            fibaroHub.setAccountPsw(passwordInput.getText().toString().trim());
            fibaroHub.setLocalIp(localIpInput.getText().toString().trim());
            fibaroHub.setLocalPort("80");
            fibaroHub.setRemoteIp(remoteIpInput.getText().toString().trim());
            fibaroHub.setRemotePort(remotePortInput.getText().toString().trim().replace(" ", ""));
            // The saved SSID is the network current at submit time, which replaces the stored one
            // shown in the form.
            fibaroHub.setSsid(ssid.trim().replace("\"", ""));


            // The progress dialog is shown before the update task starts on the private executor.
            // The activity is passed so the task can call back through public methods such as
            // onFibaroUpdated or dismissProgress.
            showProgress(activity.getResources().getString(R.string.wait_a_moment));
            new UpdateAccountTask(activity, user, fibaroHub).executeOnExecutor(executor);
        }
    }

    /**
     * The empty intent carries no extras; only the result code tells the caller whether to go on.
     */
    private void finishWithResult(boolean result) {
        Intent returnIntent = new Intent();
        if (result) {
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }


    /**
     * Opens the system Wi-Fi picker; the new SSID is picked up in onResume when the user returns.
     */
    public void chooseNetworkOnClick(View v) {
        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }

    /**
     * Reports a successful settings update and closes with RESULT_OK; it does not close the
     * progress dialog itself.
     */
    public void onFibaroUpdated() {
        Toast.makeText(this, R.string.fibaro_updated, Toast.LENGTH_SHORT).show();
        finishWithResult(true);
    }

    /**
     * The null check covers the case where no progress dialog was ever shown. Any exception while
     * dismissing, for example after the window has gone, is ignored.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as showOopsDialog except for the error title; the only button just closes it.
     */
    public void showErrorDialog(String message) {
        new MaterialDialog.Builder(activity).title(getResources().getString(R.string.error)).content(message).titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok)).show();
    }

    public void showOopsDialog(String message) {
        new MaterialDialog.Builder(activity).title(getResources().getString(R.string.oops)).content(message).titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon)).negativeColor(getResources().getColor(R.color.grey_gideon)).icon(getResources().getDrawable(R.drawable.errore))
                .positiveText(getResources().getString(R.string.ok)).show();
    }

    private void showProgress(String text) {
        // Builds a new indeterminate dialog with a red circular spinner on each call instead of
        // reusing an earlier one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, (float) 10));
        progressDialog.show();
    }

    public void refreshRemoteIP(View view) {
        // The progress dialog is closed in FetchPublicIpTask.onPostExecute whether or not the
        // lookup succeeds.
        showProgress(activity.getResources().getString(R.string.caluculating_your_remote_ip));
        new FetchPublicIpTask().execute((Void) null);
    }

    public void refreshSsid(View view) {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Uses a WifiManager taken fresh from the application context to read the current SSID.
        ssid = wifiManager.getConnectionInfo().getSSID();
        currentNetworkInput.setText("SSID: " + getResources().getString(R.string.n_a));

        if (currentNetworkInput != null && !currentNetworkInput.toString().trim().equalsIgnoreCase("")) {
            currentNetworkInput.setText("SSID: " + ssid.trim().replace("\"", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the SSID again on every return to the screen, for example after the Wi-Fi picker,
        // so later checks and submits use the current network.
        ssid = wifiManager.getConnectionInfo().getSSID();

        // Settings mode always shows the account's stored SSID, or the n/a text when there is
        // none, never the current network.
        if (fromSettings) {
            if (fibaroHub != null) {
                if (fibaroHub.getSsid() != null) {
                    currentNetworkInput.setText("SSID: " + fibaroHub.getSsid().trim().replace("\"", ""));
                } else {
                    currentNetworkInput.setText("SSID: " + getResources().getString(R.string.n_a));
                }
            }
        } else {
            if (currentNetworkInput != null) {

                if (!currentNetworkInput.toString().equalsIgnoreCase("")) {
                    currentNetworkInput.setText("SSID: " + ssid.trim().replace("\"", ""));
                } else {
                    currentNetworkInput.setText("SSID: " + getResources().getString(R.string.n_a));
                }

            } else {
                currentNetworkInput.setText("SSID: " + getResources().getString(R.string.n_a));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Settings mode finishes without setting a result, while install mode returns
        // RESULT_CANCELED to the caller.
        if (fromSettings) {
            finish();
        } else {
            finishWithResult(false);
        }
    }

    public void openPopupInfoRemote(View view) {
        // Shows the remote-port help popup on a transparent background. dimAmount is written into
        // the window's own attributes, which lp then copies and applies, so the 0.7 dim takes
        // effect.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_fibaro_remote_port);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        dialog.show();
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Reuses the remote-port popup layout and only swaps its title and both text views for the
     * local IP and port explanations.
     */
    public void openPopupInfoLocal(View view) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_fibaro_remote_port);
        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        dialog.show();

        CustomTextViewSemiBold popupTitle = (CustomTextViewSemiBold) dialog.findViewById(android.support.v4.R.id.title);
        popupTitle.setText(R.string.local_ip_and_local_port);

        CustomTextViewRegular popupText1 = (CustomTextViewRegular) dialog.findViewById(android.support.v4.R.id.text);
        popupText1.setText(getResources().getString(R.string.text_fibaro_local));

        CustomTextViewRegular popupText2 = (CustomTextViewRegular) dialog.findViewById(android.support.v4.R.id.text2);
        popupText2.setText(getResources().getString(R.string.text_fibaro_local_2));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    //GET PUBLIC IP

    class FetchPublicIpTask extends AsyncTask<Void, Void, String> {

        /**
         * Sends a GET request to the services base URL plus "ip" and returns the whole response
         * body as the public address. Any failure, including a missing entity, yields null.
         */
        @Override
        protected String doInBackground(Void... params) {
            String publicIp = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                org.apache.http.HttpResponse response = httpclient.execute(new HttpGet(EncryptedConfigLoader.servicesUrl() + "ip"));
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    publicIp = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return publicIp;
        }

        @Override
        protected void onPostExecute(final String publicIpAddress) {
            dismissProgress();
            if (publicIpAddress != null) {
                remoteIpInput.setText(publicIpAddress.replace("\n", ""));
            }
        }
    }
}
