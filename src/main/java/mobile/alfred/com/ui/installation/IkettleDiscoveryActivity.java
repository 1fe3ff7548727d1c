/*
 * Searches the phone's Wi-Fi subnet for a kettle by starting one KettleDiscoveryTask for each host
 * address from 1 to 254 on a thread pool. It tries port 2000 first and falls back to port 7 only
 * when nothing was found. A click runs onClickDiscover, which calls scanSubnet (delayed 10 s),
 * then scanLocalSubnet, then shows a failure dialog if neither pass found a host. onHostFound sets
 * the found flags, which stop further probes, and calls finishWithDevice. That method stores a
 * SmartDevice in the application Container, sets RESULT_OK and finishes. The executor and
 * taskQueue are shared, replaced or cleared by several methods, and a scan receiver plus onResume
 * keep the current-network label up to date.
 */
package mobile.alfred.com.ui.installation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLight;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

import unnamed.KettleDiscoveryTask;
import unnamed.SmartDevice;

public class IkettleDiscoveryActivity extends AppCompatActivity {


    /**
     * Created by showProgress, dismissed by onHostFound or at the end of the port-7 pass.
     */
    private ProgressDialog progressDialog;

    /**
     * Taken from the "ssid" extra. When it is null, onClickDiscover accepts whatever network is
     * connected.
     */
    private String ssid;
    private CustomTextViewLight currentNetworkView;
    private WifiManager wifiManager;
    /**
     * Refreshes the network label whenever scan results arrive. The receiver is registered in
     * onCreate and unregistered by whichever of finishWithDevice, onBackPressed or onDestroy runs
     * first. Each catches the exception a second unregister would throw.
     */
    private final BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {

            // The WifiManager is fetched again on each broadcast, and the label shows the SSID of
            // the current connection, not the scan results themselves.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager.getConnectionInfo().getSSID() != null) {
                currentNetworkView.setText(getResources().getString(R.string.current_network) + "\n\n" + wifiManager.getConnectionInfo().getSSID() );
            }
        }
    };

    /**
     * One bounded queue is shared by every executor this class builds. It is cleared before each
     * pass, before each probe and on a hit, so waiting probes are dropped.
     */
    private BlockingQueue<Runnable> taskQueue;

    private IkettleDiscoveryActivity activity;
    /**
     * Each pass submits 254 probes, fewer than the 550 core threads. A ThreadPoolExecutor starts a
     * new thread while it runs fewer than its core size, so submissions normally get their own
     * thread instead of waiting in the queue.
     */
    private int corePoolSize = 550;

    private int maximumPoolSize = 580;
    private int keepAliveSeconds = 10;
    /**
     * Set only by onHostFound and checked before each probe and before the failure dialog. Nothing
     * in this class clears them.
     */
    private boolean ikettleFound = false;
    private boolean echoFound = false;
    private ExecutorService executor;
    /**
     * Created while the activity is constructed, so it posts to the main looper. The probe loop in
     * scanSubnet therefore runs on the UI thread, and only the waiting is moved to plain threads.
     */
    private final Handler scanHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ikettle_discovery);

        setupActionBar();

        // The queue capacity equals maximumPoolSize, which is 580.
        taskQueue = new LinkedBlockingQueue(maximumPoolSize);

        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);

        activity = this;
        Intent intent = getIntent();

        currentNetworkView = (CustomTextViewLight) findViewById(R.id.currentNetworkView);


        ssid = intent.getStringExtra("ssid");

        // When an ssid extra is present, a configuration holding only that SSID, exactly as given,
        // is added to the saved networks.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = ssid;

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(ssid != null) {
            wifiManager.addNetwork(wifiConfig);
        }


        String s = wifiManager.getConnectionInfo().getSSID();
        currentNetworkView.setText(getString(R.string.current_network) + "\n\n" + s);

        // The receiver stays registered until finishWithDevice, onBackPressed or onDestroy
        // unregisters it.
        registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    }

    /**
     * Same custom action bar as the choose screen, with this screen's title. The back image goes
     * through onBackPressed so the probes are stopped too.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.abs_layout_scenario);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ActionBar actionBar = this.getSupportActionBar();

        CustomTextViewSemiBold tv = (CustomTextViewSemiBold) actionBar.getCustomView().findViewById(R.id.title);
        CustomTextViewItalic manage = (CustomTextViewItalic)actionBar.getCustomView().findViewById(R.id.textRight);
        manage.setVisibility(View.INVISIBLE);
        ImageView imageBack = (ImageView)actionBar.getCustomView().findViewById(R.id.back);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blu_gideon_drawable));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PREMUTO", "GO BACK");
                onBackPressed();
            }
        });
        tv.setText(R.string.ikettle_discovery);

    }
    // Probes every host of the subnet on port 2000, then falls back to port 7
    private void scanSubnet(final String subnet) {
        // Dropping queued work and pending callbacks first means a repeated click replaces an
        // earlier delayed pass instead of stacking another one.
        taskQueue.clear();

        Handler h = scanHandler;
        h.removeCallbacksAndMessages(null);
        Runnable r = new Runnable() {

            @Override
            public void run() {

                // Hosts 1 to 254 skip the .0 and .255 addresses. The flag is read on each
                // iteration, so submission stops soon after a hit.
                for(int i=1;i<255;i++) {
                    if(!ikettleFound) {
                        probeHost(subnet, i, 2000);
                    }
                }
                // shutdown lets the submitted probes finish but refuses new ones, which is why
                // scanLocalSubnet has to build a new executor.
                executor.shutdown();
                Runnable r = new Runnable(){
                    public void run() {
                        try {
                            // Waits up to 40 s on a separate thread so the main looper is not
                            // blocked. It falls back to port 7 only if port 2000 found nothing.
                            executor.awaitTermination(40, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("discover","end 2000");
                        if(!ikettleFound)
                            scanLocalSubnet();
                    }
                };
                new Thread(r).start();

            }
        };


        // The first pass starts 10 s after the click, with the progress dialog already showing.
        h.postDelayed(r, 10000);
    }

    private void scanLocalSubnet() {
        // A fresh executor is needed because the port-2000 one was shut down. It reuses the same
        // taskQueue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);

        taskQueue.clear();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int serverIp = wifiManager.getConnectionInfo().getIpAddress();
        String ipString = Formatter.formatIpAddress(serverIp);

        if(!ipString.equalsIgnoreCase("0.0.0.0")) {
            String prefix = LocalNetworkSettings.kettleSubnet(ipString.split("\\.")[0] + "." + ipString.split("\\.")[1] + "." + ipString.split("\\.")[2]);

            // This pass probes port 7.
            int port = 7;
            for (int i = 1; i < 255; i++) {
                if (!echoFound && !ikettleFound)
                    probeHost(prefix, i, port);
            }
        }
        // Shutting down even when nothing was submitted makes awaitTermination return at once, so
        // the failure dialog still appears.
        executor.shutdown();

        Runnable r = new Runnable(){
            public void run() {
                try {
                    executor.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("Discover","end 7");


                // This runs on a plain thread, so dismissing the progress dialog and showing the
                // failure dialog are moved to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }catch (Exception ignore){}

                        // The error dialog appears only when both passes found nothing. Its OK
                        // button only closes it.
                        if(!echoFound && !ikettleFound) {

                            try {
                                new MaterialDialog
                                        .Builder(activity)
                                        .content(getResources().getString(R.string.ikettle_message))
                                        .icon(getResources().getDrawable(R.drawable.errore))
                                        .title(getResources().getString(R.string.error))
                                        .positiveText(getResources().getString(R.string.ok))
                                        .titleColor(getResources().getColor(R.color.blu_gideon))
                                        .contentColor(getResources().getColor(R.color.blu_gideon))
                                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);


                                            }
                                        })
                                        .show();
                            }catch (Exception e){
                                Log.e("IkettleDiscovery", e.getMessage() + "");
                            }
                        }
                    }
                });

            }
        };
        new Thread(r).start();
    }

    private void probeHost(String subnet, int i, int port) {
        // The queue is cleared before every submission, so at most the newest probe can be
        // waiting.
        taskQueue.clear();

        String testIp = subnet + "." + i;

        try {
            // Each task receives this activity along with the address and port.
            KettleDiscoveryTask ikettleDiscoveryTask = new KettleDiscoveryTask(this, testIp, port);

            ikettleDiscoveryTask.executeOnExecutor(executor);
        }catch (Exception e) {
            Log.e("OUT OF MEMORY", e.getMessage());
            taskQueue.clear();
        }
    }
    /**
     * Port 2000 sets ikettleFound and port 7 sets echoFound. Any other port sets neither flag but
     * still finishes with the device.
     */
    public void onHostFound(String hostname, int port) {
        Log.d("FOUND"," ip: " + hostname + " port: " + port);
        if(port == 2000) {
            ikettleFound = true;
        }
        if(port == 7) {
            echoFound = true;
        }

        taskQueue.clear();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){}

        finishWithDevice(hostname, String.valueOf(port));
    }

    /**
     * Indeterminate and not cancelable by touching outside. Each call replaces the field with a
     * new dialog.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);


        Drawable drawable = new CircularProgressDrawable(Color.RED, 10f);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.show();
    }

    private void finishWithDevice(String hostname, String port) {
        Intent intent = new Intent();

        // The found device goes into the application Container rather than into the result intent,
        // which is returned empty.
        Container container = ((GideonApplication) activity.getApplication()).getContainer();

        ArrayList<SmartDevice> smartDevices = new ArrayList<>();

        SmartDevice smartDevice = new SmartDevice();
        smartDevice.setIp(hostname);
        // A new random UUID is the proprietary id, so two finds produce two different ids.
        smartDevice.setProprietaryId(UUID.randomUUID().toString());
        smartDevice.setType("Kettle");
        smartDevice.setProduct("SmarterIKettle");
        smartDevice.setBrand("Smarter");
        smartDevice.setHomeId(container.getCurrentHomeId());
        smartDevice.setPort(port);

        smartDevices.add(smartDevice);

        container.setDevicesToInstall(smartDevices);

        activity.setResult(RESULT_OK, intent);

        Log.d("tutto finito",hostname + " " + port);
        try {
            if(wifiScanReceiver !=null) {
                unregisterReceiver(wifiScanReceiver);
            }
        }catch (Exception ignore){}
        activity.finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickDiscover(View view) {
        try {
            // Stops a previous pass before starting a new one. shutdownNow also interrupts probes
            // that are already running.
            taskQueue.clear();
            executor.shutdownNow();
        } catch (Exception e) {
            Log.e("threadpoolex", "" + e.getMessage());
        }

        // Rebuilt because the old executor was shut down just above.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            showNoWifiDialog();
        } else {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int serverIp = wifiManager.getConnectionInfo().getIpAddress();
            String ipString = Formatter.formatIpAddress(serverIp);

            if (wifiManager.getConnectionInfo().getSSID() != null) {

                Log.d("reconnect homereceiver2", "ssid not null");
                // Proceeds when the connected SSID equals the ssid extra ignoring case, or when no
                // extra was given. Otherwise nothing happens.
                if (wifiManager.getConnectionInfo().getSSID().equalsIgnoreCase(ssid) || ssid == null) {
                    Log.d("reconnect homereceiver2", "trovato ssid home");
                    Log.d("reconnect homereceiver2", "not fired yet");
                    // With no assigned address, neither the progress dialog nor the scan starts.
                    if (!ipString.equalsIgnoreCase("0.0.0.0")) {
                        Log.d("reconnect homereceiver2", "comincio discovery");
                        showProgress(getResources().getString(R.string.discovering_ikettle));
                        String[] octets = ipString.split("\\.");
                        String prefix = LocalNetworkSettings.kettleSubnet(octets[0] + "." + octets[1] + "." + octets[2]);
                        scanSubnet(prefix);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Drops queued probes, returns RESULT_CANCELED with back=true so the choose screen shows
        // no error, and stops the running probes.
        taskQueue.clear();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("back", true);
        setResult(RESULT_CANCELED, returnIntent);
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            Log.e("threadpoolex", "" + e.getMessage());
        }

        try {
            if(wifiScanReceiver !=null) {
                unregisterReceiver(wifiScanReceiver);
            }
        }catch (Exception ignore){}
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // A second unregister after finishWithDevice or onBackPressed throws, and that
            // exception is ignored here.
            unregisterReceiver(wifiScanReceiver);
        } catch (Exception ignore) {}
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is refreshed because the user may return from the system network picker
        // connected to a different network.
        if(wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        currentNetworkView = (CustomTextViewLight) findViewById(R.id.currentNetworkView);

        String s = wifiManager.getConnectionInfo().getSSID();
        currentNetworkView.setText(getResources().getString(R.string.current_network) + "\n\n" + s );


    }
    public void chooseNetworkOnClick(View view) {
        // Opens the system Wi-Fi picker by action string. No result is expected; onResume updates
        // the label on return.
        Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        startActivity(i);
    }
    /**
     * The positive button opens the same Wi-Fi picker. The negative button only closes the dialog.
     */
    private void showNoWifiDialog() {
        new MaterialDialog
                .Builder(activity)
                .content(getResources().getString(R.string.alert_title_no_wifi))
                .icon(getResources().getDrawable(R.drawable.errore))
                .title(getResources().getString(R.string.error))

                .negativeText(getResources().getString(R.string.back))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))

                .positiveText(getResources().getString(R.string.choose_wifi))

                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(i);


                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                    }
                })
                .show();
    }
}
