/*
 * Guides the user through putting a kettle onto a Wi-Fi network: confirm the phone's current
 * network, find and join the kettle's own open network, then ask for the password and hand both to
 * a setup task. onCreate records the current SSID and opens confirmWifi, and a yes there calls
 * startScanning. scanReceiver fills the list and, on a scan not started by refresh, joins a
 * network named ikettle automatically. connectToNetwork adds and enables the open network, then
 * polls each second until the phone is on it and calls showPasswordDialog, whose OK button runs
 * KettleWifiSetupTask on the activity's executor. A RESULT_OK from the discovery screen opened by
 * openDiscovery is passed straight back to this activity's caller.
 */
package mobile.alfred.com.ui.installation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.WiFiAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonRegular;
import mobile.alfred.com.alfredmobile.custom.CustomEditText.CustomEditTextRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import unnamed.KettleWifiSetupTask;

public class IKettleInstallationActivity extends AppCompatActivity {

    private ListView listView;
    private WiFiAdapter adapter;
    private List<String> networkNames;
    private WifiManager wifiManager;
    private IKettleInstallationActivity activity;
    private ProgressDialog progressDialog;
    private Dialog passwordDialog;
    private CustomButtonRegular okButton;
    /**
     * SSID the phone was on when the screen opened, in the quoted form WifiInfo reports, or null
     * if no connection had completed; it is the network named in the password prompt and passed to
     * the setup task.
     */
    private String currentSsid;
    /**
     * Runs KettleWifiSetupTask; onBackPressed stops it with shutdownNow and onDestroy with
     * shutdown.
     */
    private ExecutorService executor;

    /**
     * Drives the once-a-second connection poll. It stays null until connectToNetwork first finds
     * its network, which scanReceiver checks to avoid starting a second automatic connection.
     */
    private Handler handler;
    /**
     * Backing queue of the executor, bounded at maxPoolSize entries; clearing it drops setup work
     * that is queued but not yet started.
     */
    private BlockingQueue<Runnable> workQueue;
    /**
     * Makes the reset warning in scanReceiver appear at most once per activity instance.
     */
    private boolean dialogShown = false;

    private int corePoolSize = 550;
    private int maxPoolSize = 580;
    private int keepAliveSeconds = 10;
    /**
     * Set by refreshScan so the next scan result only refreshes the list, instead of trying an
     * automatic connection or warning that no kettle was found; scanReceiver clears it after each
     * result.
     */
    private boolean scanRequested = false;
    /**
     * True while the password dialog is open or setup is under way, so the poll in
     * connectToNetwork does not reopen the password dialog every second.
     */
    private boolean connecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_ikettle_installation);
        listView = (ListView) findViewById(R.id.list);
        workQueue = new LinkedBlockingQueue<>(maxPoolSize);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue);
        // Lets even core threads end after keepAliveSeconds of idling, so the pool holds no
        // threads between setup runs.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        activity = this;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();

        // currentSsid is set only when the supplicant has finished connecting; otherwise it stays
        // null, and confirmWifi then sends the user to pick a network.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            currentSsid = info.getSSID();
        }

        confirmWifi();

    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        CustomTextViewSemiBold title = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(android.support.v4.R.id.title);
        CustomTextViewItalic tvRight = (CustomTextViewItalic) actionBar.getCustomView().findViewById(R.id.textRight);
        tvRight.setVisibility(View.INVISIBLE);
        ImageView imageBack = (ImageView) actionBar.getCustomView().findViewById(R.id.back);

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        // The custom back image goes through onBackPressed, so it also stops the executor and
        // unregisters the receiver.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PREMUTO", "GO BACK");
                onBackPressed();
            }
        });

        title.setText(getResources().getString(R.string.install_ikettle));

    }

    /**
     * Creates the list and adapter that scanReceiver and refreshScan use later, so refreshScan
     * must not run before this. The receiver is registered before startScan, and the progress
     * dialog stays open until scanReceiver or a tap dismisses it.
     */
    private void startScanning() {
        networkNames = new LinkedList<>();
        adapter = new WiFiAdapter(this, 0, networkNames);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        listView.setAdapter(adapter);
        showProgress(getResources().getString(R.string.looking_for_ikettle));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Closes any progress left from scanning before a new one may open, since
                    // showProgress replaces the progressDialog reference.
                    dismissProgress();
                } catch (Exception e) {

                }

                TextView txt = ((TextView) view.findViewById(R.id.SSID));
                String text = txt.getText().toString();
                // The tapped name is compared lowercased, so "iKettle" matches. Any name without
                // "kettle" gets a warning and no connection attempt.
                if (text.toLowerCase().contains("kettle")) {
                    showProgress(getResources().getString(R.string.configuring_ikettle));
                    connectToNetwork(text);
                } else {
                    new MaterialDialog.Builder(activity)
                            .content(getString(R.string.you_selected) + "\"" + text + "\".\n" + getResources().getString(R.string.errore_kettle))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.warning))
                            .positiveText(getResources().getString(R.string.ok))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dismissProgress();
                                }
                            })
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dismissProgress();
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    connecting = false;
                                    dismissProgress();
                                }
                            })
                            .show();
                }

            }
        });
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden, and swallows any
     * exception from dismissing it.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already have been unregistered by onBackPressed or openDiscovery;
            // unregistering it again throws, and the catch absorbs that.
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
            }
        } catch (Exception e1) {
            Log.e("Kettle Installation", "" + e1.getMessage());
        }
        // Stops the connection poll, which otherwise reposts itself every second.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        executor.shutdown();

    }

    private void confirmWifi() {

        // The dialog cannot be cancelled, so the user must answer. The content shows currentSsid
        // with its quotes, or null when no network was connected.
        new MaterialDialog.Builder(activity)
                .content(getResources().getString(R.string.is_this_wifi) + "\n\n" + currentSsid)
                .cancelable(false)
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .title(getResources().getString(R.string.important))
                .positiveText(getResources().getString(R.string.yes))
                .negativeText(getResources().getString(R.string.no))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // With no connected network there is nothing to confirm, so yes is handled
                        // like no.
                        if (currentSsid == null) {
                            onNegative(dialog);
                            return;
                        }
                        startScanning();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Opens the system Wi-Fi picker and leaves this screen through
                        // onBackPressed, which returns RESULT_CANCELED with back set to true.
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                        dismissProgress();
                        onBackPressed();
                    }
                })
                .show();
    }

    private void connectToNetwork(String text) {

        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Wi-Fi configurations need the SSID wrapped in double quotes, so iKettle becomes
        // "iKettle"; KeyMgmt.NONE marks the network as open, with no password.
        wifiConfig.SSID = String.format("\"%s\"", text);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.addNetwork(wifiConfig);

        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : currentNetworks) {

            if (wifiConfiguration.SSID == null) {
                continue;
            }

            // The network is looked up again in the configured list to get its networkId. The
            // comparison ignores case.
            if (wifiConfiguration.SSID.equalsIgnoreCase("\"" + text + "\"")) {
                // Drops the current connection and enables only this network, since the true
                // argument disables the others, before reconnecting.
                wifiManager.disconnect();
                wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                wifiManager.reconnect();
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                // Clears any earlier poll and makes a fresh handler, so at most one poll loop
                // started here is running.
                handler = new Handler();
                // Poll every second until the device is connected to the selected network
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both SSIDs are compared without quotes, surrounding spaces or case, so a
                        // reported "iKettle" matches a tapped iKettle. The loop reposts itself
                        // whether or not it matched and keeps running until the handler's
                        // callbacks are removed.
                        if (wifiManager.getConnectionInfo().getSSID().replace("\"", "").toLowerCase().trim().equalsIgnoreCase(text.toLowerCase().trim())) {
                            if (!connecting) {
                                showPasswordDialog();
                            }
                        }
                        handler.postDelayed(this, 1000);
                    }
                }, 1000);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item behaves like back and suppresses the closing animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                overridePendingTransition(0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds networkNames in place for each scan result. This is the same list the adapter
     * shows, so notifyDataSetChanged refreshes the view. It skips null or empty SSIDs and exact
     * duplicates, since one network can appear once per access point.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("sono in BroadcastReceiver ", "sono in onReceive");
            String action = intent.getAction();
            if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> results = wifiManager.getScanResults();
                networkNames.clear();

                for (ScanResult item : results) {

                    Log.d("ikettle installtion", "" + item.SSID);

                    if (item.SSID != null && !item.SSID.equalsIgnoreCase("")) {
                        if (!networkNames.contains(item.SSID)) {
                            networkNames.add(item.SSID);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                Log.d("____SONO QUI", "1");
                // Only scans not started by refreshScan take the automatic path. A name equal to
                // ikettle, after trimming and ignoring case, is joined at once unless a handler
                // already exists from an earlier attempt. If no such name is found, the reset
                // warning is shown once and the progress is closed.
                if(!scanRequested) {

                    Log.d("____SONO QUI", "2");
                    boolean found = false;
                    for (int i = 0; i < networkNames.size(); i++) {
                        if (networkNames.get(i).toLowerCase().trim().equalsIgnoreCase("ikettle")) {
                            if (handler == null) {
                                connectToNetwork(networkNames.get(i));
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Log.d("____SONO QUI", "3");
                        adapter.notifyDataSetChanged();
                        if (!dialogShown) {
                            dialogShown = true;
                            new MaterialDialog.Builder(activity)
                                    .content(getResources().getString(R.string.reset_ikettle))
                                    .icon(getResources().getDrawable(R.drawable.errore))
                                    .title(getResources().getString(R.string.warning))
                                    .positiveText(getResources().getString(R.string.ok))
                                    .titleColor(getResources().getColor(R.color.blu_gideon))
                                    .contentColor(getResources().getColor(R.color.blu_gideon))
                                    .negativeColor(getResources().getColor(R.color.grey_gideon))
                                    .show();
                        }
                        dismissProgress();
                    }
                }else{
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                }
                // Reset here so only the single result after a refresh is treated as requested.
                scanRequested = false;
            }
        }
    };

    /**
     * Sets connecting first so the running poll stops reopening this dialog. Cancelling the dialog
     * clears the flag, so the next poll tick opens it again while the phone is still on the kettle
     * network.
     */
    private void showPasswordDialog() {
        handler.removeMessages(0);
        connecting = true;
        passwordDialog = new Dialog(activity);
        passwordDialog.setContentView(R.layout.ask_password_ssid);
        passwordDialog.setTitle(R.string.insert_wifi_psw);
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgress();
                connecting = false;
            }
        });
        passwordDialog.show();
        CheckBox checkBox = (CheckBox) passwordDialog.findViewById(R.id.checkBox);
        okButton = (CustomButtonRegular) passwordDialog.findViewById(R.id.ok);
        CustomTextViewRegular insertPassword = (CustomTextViewRegular) passwordDialog.findViewById(R.id.textPsw);
        // The prompt names currentSsid, the network the kettle is to join, so the password asked
        // for is that network's and not the kettle's.
        insertPassword.setText(getString(R.string.insert) + " " + currentSsid + " " + getResources().getString(R.string.password) + ":");
        final CustomEditTextRegular etPassword = (CustomEditTextRegular) passwordDialog.findViewById(R.id.view5);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                Utils.hideKeyboard(activity);

                // Setup starts only while the phone is still on the kettle's network; otherwise a
                // dialog offers retry, which clicks OK again and repeats this check.
                if (isConnectedToIkettle()) {
                    passwordDialog.dismiss();

                    // Drops pending setup tasks so only this one runs, with the password just
                    // typed. currentSsid is sent without quotes, so "HomeNet" becomes HomeNet.
                    workQueue.clear();

                    KettleWifiSetupTask task = new KettleWifiSetupTask(activity, currentSsid.replace("\"", ""), etPassword.getText().toString());
                    task.executeOnExecutor(executor);
                    Utils.hideKeyboard(activity);

                } else {

                    new MaterialDialog.Builder(activity)
                            .content(getResources().getString(R.string.kettle_message))
                            .icon(getResources().getDrawable(R.drawable.errore))
                            .title(getResources().getString(R.string.wait))
                            .positiveText(getResources().getString(R.string.retry))
                            .titleColor(getResources().getColor(R.color.blu_gideon))
                            .contentColor(getResources().getColor(R.color.blu_gideon))
                            .negativeColor(getResources().getColor(R.color.grey_gideon))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    okButton.performClick();
                                }
                            })
                            .show();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Switches the field between visible and masked password input.
                if (checked) {// show password
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etPassword.setTextColor(activity.getResources().getColor(R.color.blu_gideon));
                    etPassword.setHintTextColor(activity.getResources().getColor(R.color.blu_gideon));
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPassword.setTextColor(activity.getResources().getColor(R.color.blu_gideon));
                    etPassword.setHintTextColor(activity.getResources().getColor(R.color.blu_gideon));
                }

            }
        });
    }

    /**
     * Each call makes a new dialog and overwrites the reference, so any dialog already showing
     * must be dismissed first or dismissProgress can no longer close it.
     */
    private void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10.0F));
        progressDialog.show();
    }

    public void onClickRefresh(View v) {
        refreshScan();
    }

    /**
     * Needs startScanning to have created networkNames and adapter. It empties the list, shows a
     * progress dialog and marks the scan as requested, so scanReceiver only refreshes the list.
     */
    private void refreshScan(){
        if(workQueue != null) {
            workQueue.clear();
        }
        dismissProgress();
        showProgress(getResources().getString(R.string.searching_wifi_network));
        networkNames.clear();
        adapter.notifyDataSetChanged();
        scanRequested = true;
        wifiManager.startScan();

    }

    @Override
    public void onBackPressed() {
        // Drops queued setup work, stops the executor's threads and unregisters the scan receiver,
        // then finishes with RESULT_CANCELED and back set to true. This is the same result
        // onActivityResult passes on when the discovery screen was backed out of.
        workQueue.clear();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("back", true);
        setResult(RESULT_CANCELED, returnIntent);
        try{
            executor.shutdownNow();
        }catch (Exception e){
            Log.e("threadpoolex", "" + e.getMessage());
        }

        try {
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
            }
        } catch (Exception e1) {
            Log.e("reconnectreceiverexception1", "" + e1.getMessage());
        }

        finish();
    }

    /**
     * True only when the Wi-Fi network is connected and its SSID, with quotes removed, equals
     * iKettle ignoring case, so "IKETTLE" passes and iKettle-2 does not. The SSID counts as empty
     * unless the supplicant has completed, so a half-made connection returns false.
     */
    private boolean isConnectedToIkettle() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = wifiInfo.getSSID();
        }

        Log.d("SSID", ssid);

        if (mWifi.isConnected() && ssid.replace("\"", "").equalsIgnoreCase("iKettle")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the discovery screen with currentSsid under request code 1, then stops listening for
     * scan results.
     */
    public void openDiscovery() {
        Intent intenet = new Intent(this, IkettleDiscoveryActivity.class);
        intenet.putExtra("ssid",currentSsid);
        startActivityForResult(intenet,1);
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("installation activity result", "req "+requestCode+" "+resultCode+" "+data);
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }else if(data != null){
            boolean back = data.getBooleanExtra("back", false);
            Log.d("aaaaa", ""+back);
            if(back){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("back", true);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }
}
