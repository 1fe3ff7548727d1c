/*
 * Shows one tracker device on a dashboard: its name and room, its position on a map, and buttons
 * for SOS, ring, vibrate and mode changes. onCreate reads the device id from the intent extras,
 * finds the matching SmartDevice in the application Container, builds the views, and starts the
 * map once location permission allows. Every command runs on one shared ThreadPoolExecutor, and
 * each is gated by the latest TrackerStatus stored in trackerStatus. onTrackerResponse parses a
 * response into a TrackerStatus and passes it to showStatus or showOfflineState. showStatus and
 * the mode spinner listener share the spinnerReady flag, so a selection made by code does not send
 * a mode change.
 */
package mobile.alfred.com.ui.dashboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.entity.gideon.devicestatus.TrackerStatus;
import mobile.alfred.com.ui.settings.weenectsettings.SettingsWeenectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import unnamed.SmartDevice;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.SetTrackerModeTask;
import unnamed.SosTrackerTask;
import unnamed.SetModeTrackerTask;
import unnamed.VibrateTrackerTask;
import unnamed.GeocodeTask;
import unnamed.CommandSender;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Activity for a single tracker. Several methods are public so other classes can call them;
 * nothing in this class calls onTrackerResponse, showProgress, dismissProgress, moveCamera,
 * getRefreshLayout or onEmpty.
 */
public class DashboardTrackerActivity extends AppCompatActivity {

    private RelativeLayout mainLayout;
    private RelativeLayout modeLayout;
    private ImageView optionsButton;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout offlineLayout;
    private ImageView sosButton;
    private ImageView ringButton;
    private ImageView vibrateButton;
    private CustomTextViewLightItalic synchronizingView;
    private ImageView statusIcon;
    private ImageView offlineIcon;
    private Spinner modeSpinner;
    /**
     * Latest status set by showStatus; it stays null until a status is shown, and the control
     * buttons treat null as offline.
     */
    private TrackerStatus trackerStatus;
    /**
     * Set to this in onCreate so anonymous listeners and tasks can reach the activity without
     * Outer.this syntax.
     */
    private DashboardTrackerActivity activity;
    private User user;
    private SmartDevice device;
    private ThreadPoolExecutor executor;
    /**
     * False while showStatus sets the spinner selection in code and true once the user may change
     * the mode; the spinner listener reads it before sending anything.
     */
    private boolean spinnerReady = false;
    private Container container;
    private String roomName;
    private ProgressDialog progressDialog;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * The single marker for the tracker; showStatus removes it before adding a new one.
     */
    private Marker trackerMarker;
    /**
     * Kept so initMap can pass the original bundle to MapView.onCreate even when it runs later,
     * from onRequestPermissionsResult.
     */
    private Bundle savedState;
    private String deviceId;
    /**
     * Requested together with request code 300, the code that onRequestPermissionsResult checks.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_tracker);
        // The queue holds at most 80 tasks. The first 60 tasks each get a new core thread. Tasks
        // 61 to 140 wait in the queue, and tasks 141 to 160 start extra threads up to 80. The
        // 161st pending task is rejected with RejectedExecutionException. Idle threads, core
        // threads included, end after 10 s.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(
                60,       // Core pool size
                80,       // Max pool size
                10,
                TimeUnit.SECONDS,
                queue);
        executor.allowCoreThreadTimeOut(true);

        ImageView backButton = (ImageView) findViewById(R.id.imageView27);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        CustomTextViewRegular deviceName = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        CustomTextViewRegular room = (CustomTextViewRegular) findViewById(R.id.roomView);
        CustomTextViewBold customName = (CustomTextViewBold) findViewById(R.id.customNameView);

        activity = this;

        Intent intent = getIntent();

        // getExtras() is read for each key, so the activity needs to be started with an extras
        // bundle holding these keys.
        String deviceNameString = intent.getExtras().getString("device_name");
        String customNameString = intent.getExtras().getString("device_custom_name");
        String roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        deviceName.setText(deviceNameString);
        // roomName is still unset here; the real room name is set at the next setText, after the
        // Container lookup.
        room.setText(roomName);
        customName.setText(customNameString);

        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();
        roomName = container.getRoomById(roomId).getName();
        room.setText(roomName);

        // findDevice needs deviceId from the extras and the container, so it runs after both are
        // set. If no id matches, device stays null. initViews has to run before
        // setupTrackerButtons, because the buttons are looked up in initViews.
        findDevice();
        initViews();
        setupTrackerButtons();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+

            int checkSelfPermissionFineLocation = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int checkSelfPermissionNetwork = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            // The explanation dialog appears only when both fine and coarse location are denied;
            // if either one is granted, the map starts at once.
            if (checkSelfPermissionFineLocation != PackageManager.PERMISSION_GRANTED && checkSelfPermissionNetwork != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionDialog();
            } else {
                initMap();
            }
        } else {
            // Below Marshmallow, permissions are granted at install time, so the map starts with
            // no check.
            initMap();
        }

        ((GideonApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("dashboard")
                .setAction("open_dashboard")
                .setLabel(device.getType())
                .build()
        );
    }

    /**
     * Explains why location is needed before the system prompt appears. The button sends the
     * runtime request and closes the dialog; cancelling closes the whole activity.
     */
    private void showLocationPermissionDialog() {

        final Dialog dialog = new Dialog(activity);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
        // The dim level is copied into a new LayoutParams, which is applied to the window further
        // down.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(lp);


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling (back key or a touch outside) ends the activity, so on this path the
                // map is never set up.
                finish();
            }
        });

        dialog.getWindow().setAttributes(params);

        dialog.setContentView(R.layout.popup_permission_location);
        CustomTextViewRegular topText = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);
        topText.setText(R.string.services_position_tracker);
        final CustomButtonSemiBold updateAccount = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);

        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onRequestPermissionsResult under code 300.
                requestPermissions(LOCATION_PERMISSIONS, 300);
                dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity makes the window manager throw a bad-token
        // error, so the dialog is skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, the first one after onCreate included, so the status is fetched
        // again each time the screen comes back.
        loadData();
    }

    /**
     * *********
     * CONTROL
     * ********
     */
    private void setupTrackerButtons() {
        sosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status means no online status has been shown yet, so the device_offline
                // message is used.
                if (trackerStatus != null) {

                    // A command is sent only when the tracker reports a valid signal and is
                    // online; any other case shows error_tracker_1.
                    if (trackerStatus.getValid_signal() && trackerStatus.getIsOnline()) {
                        new SosTrackerTask(activity, device).executeOnExecutor(executor);
                    } else {
                        showError(getString(R.string.error_tracker_1));
                    }
                } else {
                    showError(getResources().getString(R.string.device_offline));
                }
            }
        });

        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackerStatus != null) {
                    if (trackerStatus.getValid_signal() && trackerStatus.getIsOnline()) {
                        new SetTrackerModeTask(activity, device).executeOnExecutor(executor);
                    } else {
                        showError(getResources().getString(R.string.error_tracker_1));
                    }

                } else {
                    showError(getResources().getString(R.string.device_offline));


                }
            }
        });

        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackerStatus != null) {

                    if (trackerStatus.getValid_signal() && trackerStatus.getIsOnline()) {
                        new VibrateTrackerTask(activity, device).executeOnExecutor(executor);
                    } else {
                        showError(getResources().getString(R.string.error_tracker_1));
                    }
                } else {
                    showError(getResources().getString(R.string.device_offline));
                }
            }
        });
    }

    /**
     * *********
     * MAP
     * ********
     */
    private void initMap() {
        // MapView needs its lifecycle calls made by hand. They run here because the map may start
        // later than onCreate, once permission is granted.
        mapView.onCreate(savedState);
        mapView.onResume();
        try {
            // If initialisation fails, the stack trace is printed and getMapAsync still runs.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapHandler) {

                // googleMap stays null until this callback runs; showStatus and moveCamera depend
                // on it.
                googleMap = mapHandler;

                Utils.styleGoogleMaps(googleMap, activity);

                try {
                    // setMyLocationEnabled throws a SecurityException when location permission is
                    // missing. The exception is ignored, so the map still loads without the
                    // my-location layer.
                    googleMap.setMyLocationEnabled(true);
                } catch (Exception e) {

                }

                // Starts a geocode of the current home's address; it uses the default AsyncTask
                // executor, not the shared pool.
                new GeocodeTask(activity, container.getCurrentHome().getAddress()).execute();

                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {

                        try {
                            LatLng currentLocation;
                            // getMyLocation returns null when there is no fix yet. The resulting
                            // NullPointerException lands in the catch below and shows the
                            // unable_get_position toast.
                            Location location = googleMap.getMyLocation();
                            currentLocation = new LatLng(
                                    location.getLatitude(),
                                    location.getLongitude()
                            );

                            // Zoom 7 shows a regional view around the user, unlike the zoom 19
                            // street-level view that showStatus uses for the tracker.
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(currentLocation.latitude, currentLocation.longitude)).zoom(7).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } catch (Exception e) {
                            Log.d("catch", e.getMessage());
                            Toast.makeText(activity, R.string.unable_get_position, Toast.LENGTH_LONG).show();
                        }

                        // Returning false lets the map also run its default behaviour for the
                        // my-location button after the custom animation.
                        return false;
                    }
                });
            }
        });
    }

    public void initViews() {

        mainLayout = (RelativeLayout) findViewById(R.id.main);

        sosButton = (ImageView) findViewById(R.id.sos);
        ringButton = (ImageView) findViewById(R.id.ring);
        vibrateButton = (ImageView) findViewById(R.id.vibrate);

        modeLayout = (RelativeLayout) findViewById(R.id.rr);
        modeSpinner = (Spinner) findViewById(R.id.view18);
        // The spinner is looked up just before this call, because setupModeSpinner sets its
        // adapter and listener.
        setupModeSpinner();

        statusIcon = (ImageView) findViewById(R.id.imageView43);
        offlineIcon = (ImageView) findViewById(R.id.imageView44);

        mapView = (MapView) findViewById(R.id.mapView);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for a new status, the same way onResume does.
                loadData();
            }
        });

        // The swipe gesture starts disabled; getRefreshLayout exposes the layout so other code can
        // enable it or stop the spinner.
        refreshLayout.setEnabled(false);

        synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        // Stays visible until showStatus, showOfflineState or showError hides it.
        synchronizingView.setVisibility(View.VISIBLE);

        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);

        optionsButton = (ImageView) findViewById(R.id.options);
        // Hidden until the first status arrives; showStatus then shows it only for users whose
        // role is not guest.
        optionsButton.setVisibility(View.GONE);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsWeenectActivity.class);
                // The settings screen gets the status as its toString text, plus the proprietary
                // id as a string and the internal device id.
                intent.putExtra("status", trackerStatus.toString());
                intent.putExtra("proprietaryIdTracker", "" + device.getProprietaryId());
                intent.putExtra("idTracker", device.getId());
                startActivity(intent);
            }
        });
    }

    private void setupModeSpinner() {

        // The order sets the indexes: Sleep is 0, Smart is 1 and Live is 2, which are the
        // positions showStatus selects for the modes sleep, smart and live.
        ArrayList<String> values = new ArrayList<>();
        values.add("Sleep");
        values.add("Smart");
        values.add("Live");


        CustomNoDefaultSpinnerAdapter mCustomAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, values);
        modeSpinner.setAdapter(mCustomAdapter);

        AdapterView.OnItemSelectedListener customListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);

                // Selections made by showStatus happen while spinnerReady is false, so they only
                // restyle the view. A user selection, for example position 1 "Smart", shows the
                // progress dialog and sends "smart" after lowercasing.
                if (spinnerReady) {
                    showProgress(getResources().getString(R.string.wait_a_moment));
                    new SetModeTrackerTask(activity, device, modeSpinner.getSelectedItem().toString().toLowerCase()).executeOnExecutor(executor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextColor(activity.getResources().getColor(R.color.grey_gideon));
                ((CustomTextViewRegular) parent.getChildAt(0)).setTextSize(11);
            }
        };

        modeSpinner.setOnItemSelectedListener(customListener);
    }

    public void loadData() {

        // Asks for the tracker's current state for this device on behalf of the logged-in user's
        // id.
        CommandSender.send(activity, device, user.getId());
    }

    public void findDevice() {

        for (SmartDevice sd : container.getDevices()) {
            // Ids are compared without regard to case, and the first match in the container's list
            // wins.
            if (sd.getId().equalsIgnoreCase(deviceId)) {
                device = sd;
                break;
            }
        }
    }

    /**
     * Turns a timestamp such as year-month-dayThour:minute:second into "day/month/year at
     * hour:minute", so seconds and anything after them are dropped. Input without a 'T', or with
     * fewer than three date parts or two time parts, throws ArrayIndexOutOfBoundsException.
     */
    private String formatLastSeen(String rawDate) {
        String dateString = rawDate.split("T")[0];
        String timeString = rawDate.split("T")[1];
        dateString = dateString.split("-")[2] + "/" + dateString.split("-")[1] + "/" + dateString.split("-")[0];
        timeString = timeString.split(":")[0] + ":" + timeString.split(":")[1];

        return dateString + " at " + timeString;

    }

    public void showStatus(TrackerStatus trackerStatus) {

        // A guest gets INVISIBLE, which keeps the button's space in the layout, while every other
        // role gets VISIBLE.
        if (container.getUser().getRole().equalsIgnoreCase("guest")) {
            optionsButton.setVisibility(View.INVISIBLE);
        } else {
            optionsButton.setVisibility(View.VISIBLE);
        }

        this.trackerStatus = trackerStatus;
        synchronizingView.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // Formatted before the map check because the marker snippet needs it.
        String lastSeen = formatLastSeen(trackerStatus.getLast_seen());

        // If a status arrives before onMapReady, the camera and marker are skipped for that
        // status; the next status draws them.
        if (googleMap != null) {
            CameraPosition cp = new CameraPosition.Builder().target(new LatLng(trackerStatus.getLatitude(), trackerStatus.getLongitude())).zoom(19).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

            MarkerOptions mo = new MarkerOptions().position(new LatLng(trackerStatus.getLatitude(), trackerStatus.getLongitude()))
                    .title(device.getName())
                    .snippet("Last seen: " + lastSeen);

            // Removing the previous marker keeps exactly one tracker marker on the map.
            if (trackerMarker != null) {
                trackerMarker.remove();
            }
            trackerMarker = googleMap.addMarker(mo);
            // The info window opens at once, so the device name and last-seen text show without a
            // tap.
            trackerMarker.showInfoWindow();
        }

        // Without a valid signal the spinner is disabled, and tapping the mode row explains why
        // instead of opening it.
        if (trackerStatus.getValid_signal()) {
            statusIcon.setImageResource(R.drawable.protect_spia_green);

            modeSpinner.setEnabled(true);
            modeSpinner.setClickable(true);
            modeLayout.setOnClickListener(null);
        } else {
            statusIcon.setImageResource(R.drawable.protect_spia_red);
            modeSpinner.setEnabled(false);
            modeSpinner.setClickable(false);
            modeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showError(getResources().getString(R.string.error_tracker_1));
                }
            });
        }

        spinnerReady = false;
        // A mode other than sleep, smart or live leaves the current selection unchanged.
        switch (trackerStatus.getMode()) {
            case "sleep": {
                modeSpinner.setSelection(0);

                break;
            }

            case "smart": {
                modeSpinner.setSelection(1);

                break;
            }

            case "live": {
                modeSpinner.setSelection(2);
                break;
            }
        }

        // The flag is set 500 ms after the selection above, so the callback from that setSelection
        // has already run with spinnerReady false. The flag is cleared just before that selection.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                spinnerReady = true;
            }
        }, 500);
    }

    public void showProgress(String label) {

        // Each call makes a new dialog and overwrites the field, so dismissProgress can only close
        // the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(label);
        // Replaces the default indeterminate spinner with a red circular drawable whose second
        // argument is 10.
        progressDialog.setIndeterminateDrawable(new CircularProgressDrawable(Color.RED, 10));
        progressDialog.show();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Intentionally does nothing; an empty result leaves the screen as it is.
     */
    public void onEmpty() {

    }

    /**
     * Hides the synchronizing text in both cases. true swaps the main layout for the offline
     * layout; false keeps the layouts, sets the offline icon to red and blocks the mode spinner
     * with an error on tap.
     */
    public void showOfflineState(boolean offline) {

        synchronizingView.setVisibility(View.GONE);

        if (offline) {
            offlineLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);

            modeSpinner.setEnabled(true);
            modeSpinner.setClickable(true);
            modeLayout.setOnClickListener(null);

        } else {
            offlineIcon.setImageResource(R.drawable.protect_spia_red);

            modeSpinner.setEnabled(false);
            modeSpinner.setClickable(false);
            modeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showError(getResources().getString(R.string.error_tracker_1));
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 300) {
            boolean error = false;
            // Scans every permission in the result. Any denial of fine or coarse location sets
            // error, so denying fine while granting coarse still counts as a failure.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    // grantResults lines up index by index with permissions.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        error = true;
                    }
                }
            }

            if (error) {
                new MaterialDialog.Builder(activity)
                        .content(getResources().getString(R.string.allow_gideon_permission))
                        .title(getResources().getString(R.string.oops))
                        .titleColor(getResources().getColor(R.color.blu_gideon))
                        .contentColor(getResources().getColor(R.color.blu_gideon))
                        .negativeColor(getResources().getColor(R.color.grey_gideon))
                        .icon(getResources().getDrawable(R.drawable.errore))
                        .positiveText(getResources().getString(R.string.allow))
                        .negativeText(getResources().getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                                // Opens this app's system settings page so the user can grant
                                // location manually, then closes the dashboard.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Declining leaves no way to show the map, so the activity closes.
                                activity.finish();
                            }
                        })
                        .show();
            } else {
                // Every location permission in the result was granted, so the map can start now.
                initMap();
            }
        }
    }

    public void showError(String message) {

        // Hides the synchronizing text so it does not stay visible behind the error.
        synchronizingView.setVisibility(View.GONE);

        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.oops))
                .icon(getResources().getDrawable(R.drawable.errore))
                .titleColor(getResources().getColor(R.color.blu_gideon))
                .contentColor(getResources().getColor(R.color.blu_gideon))
                .negativeColor(getResources().getColor(R.color.grey_gideon))
                .content(message)
                .positiveText(getResources().getString(R.string.ok))
                .show();
    }

    public void dismissProgress() {

        // Any exception from dismiss is ignored, for example when the dialog's window is already
        // gone.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects index 0 as latitude and index 1 as longitude. A null array is ignored. The String
     * round trip gives the same doubles back, because Double.toString output parses to the
     * identical value.
     */
    public void moveCamera(double[] addressPosition) {

        if (addressPosition != null) {
            String latitude = String.valueOf(addressPosition[0]);
            String longitude = String.valueOf(addressPosition[1]);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(7).build();
            // moveCamera jumps at zoom 7 with no animation, unlike the animated calls elsewhere.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void onTrackerResponse(ResponseWrapper responseWrapper) {

        try {
            // The output object is turned into text and parsed again as JSON, so its toString has
            // to produce valid JSON.
            JSONObject jsonObject = new JSONObject(responseWrapper.getOutputObject().toString());
            TrackerStatus trackerStatus = new MyParser().getTrackerStatusFromJsonObject(jsonObject);

            // A status the parser cannot build, and invalid JSON in the catch below, are both
            // shown with showOfflineState(true). A status that parses but reports offline gets
            // showOfflineState(false), and only an online status reaches showStatus.
            if (trackerStatus == null) {
                showOfflineState(true);
            } else {
                if (trackerStatus.getIsOnline()) {
                    showStatus(trackerStatus);
                } else {
                    showOfflineState(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOfflineState(true);
        }
    }
}
