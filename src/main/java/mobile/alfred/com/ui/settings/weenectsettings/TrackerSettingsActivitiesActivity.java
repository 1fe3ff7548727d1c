/*
 * Shows a tracker's recorded route and speed figures on a map, for a time window that refresh
 * limits to 24 hours. onCreate finds the device from the "idTracker" extra and sets up the map
 * once location permission allows. It then fills the from/to labels with the last 24 hours and
 * starts a GetActivityTrackerTask on a private thread pool. drawTrack takes the JSON text of a
 * result and paints the figures and a polyline. The four label handlers open picker dialogs that
 * rewrite the labels, and refresh parses those labels back into times, checks the window and
 * starts another task. mapInitialized gates forwarding of lifecycle calls to the MapView, and
 * googleMap stays null until the map reports ready.
 */
package mobile.alfred.com.ui.settings.weenectsettings;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CircularProgressDrawable;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.SmartDevice;
import unnamed.GetActivityTrackerTask;
import unnamed.GeocodeTask;

public class TrackerSettingsActivitiesActivity extends AppCompatActivity {

    private String trackerId;
    /**
     * Container entry whose id equals trackerId ignoring case, or null when none matches; it is
     * passed unchanged to every GetActivityTrackerTask.
     */
    private SmartDevice device;
    private CustomTextViewRegular distanceText, speedMaxText, speedMinText, speedAvgText ;
    private CustomTextViewRegular fromDay, fromHour, toDay, toHour;
    private ProgressDialog progressDialog;
    private ThreadPoolExecutor executor;
    /**
     * Same object as this, kept so anonymous listeners can pass the activity where a Context or
     * activity is needed.
     */
    private TrackerSettingsActivitiesActivity activity;

    /**
     * Kept because initMap may run later, from the permission result, and still needs the original
     * Bundle for MapView.onCreate.
     */
    private Bundle savedState;
    private com.google.android.gms.maps.MapView mapView;
    private GoogleMap googleMap;
    /**
     * Set only by initMap, so the lifecycle methods forward calls to mapView only after
     * mapView.onCreate has run.
     */
    private boolean mapInitialized = false;

    /**
     * Requested together under request code 300, the code onRequestPermissionsResult checks for.
     */
    private static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    private ImageView refreshButton;

    private Container appContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        activity = this;
        // The container supplies both the device list for findDeviceById and the current home
        // whose address initMap geocodes.
        appContainer = ((GideonApplication) activity.getApplication()).getContainer();
        setContentView(R.layout.activity_trackeractivities_weenect);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupActionBar();

        // Threads beyond the 60 core threads start only once all 80 queue slots are full. All
        // threads, core ones included, end after 10 s idle.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
        executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);

        trackerId = getIntent().getStringExtra("idTracker");

        // Views must be bound before initMap uses mapView and before the date labels are written
        // below.
        bindViews();

        device = this.findDeviceById(trackerId);

        // locationPermission is true only when neither fine nor coarse location is granted, so
        // holding either one sets the map up at once. Below API 23 permissions are granted at
        // install, so the map is set up directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check required permission
            boolean locationPermission = (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED);

            if(!locationPermission){
                initMap();
            }else{
                requestLocationPermission();
            }
        } else {
            initMap();
        }

        //setting to and from
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from 0, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String minuteZero = "" + minute;
        String dayZero = "" + day;
        String monthZero = "" + month;
        String hourZero = "" + hour;

        if(minuteZero.length() < 2)
            minuteZero = "0"+minute;

        if(dayZero.length() < 2)
            dayZero = "0"+day;

        if(monthZero.length() < 2)
            monthZero = "0"+month;

        if(hourZero.length() < 2)
            hourZero = "0"+hour;

        String toDateTme = hourZero + ":" + minuteZero;
        String toDateDay = dayZero + "/" + monthZero + "/" + year;

        // Built from the padded strings, so it parses with the "dd/MM/yyyy-HH:mm" pattern and
        // yields an RFC 3339 string, or null if parsing fails.
        String to = toDateTimeString(toDateTme, toDateDay);

        // Exactly 86,400,000 ms before now, a product that still fits in an int. The Date getters
        // below use the default time zone; getMonth counts from 0 and getYear from 1900.
        Date yesterday = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        int monthFrom = yesterday.getMonth() + 1;
        int yearFrom = yesterday.getYear() + 1900;

        String monthZeroFrom = "" + monthFrom;
        String dayZeroFrom = "" + yesterday.getDate();
        String hourZeroFrom = "" + yesterday.getHours();
        String minuteZeroFrom = "" + yesterday.getMinutes();

        if(minuteZeroFrom.length() < 2)
            minuteZeroFrom = "0"+minuteZeroFrom;

        if(dayZeroFrom.length() < 2)
            dayZeroFrom = "0"+dayZeroFrom;

        if(monthZeroFrom.length() < 2)
            monthZeroFrom = "0"+monthZeroFrom;

        if(hourZeroFrom.length() < 2)
            hourZeroFrom = "0"+hourZeroFrom;


        fromHour.setText(hourZeroFrom + ":" + minuteZeroFrom);
        fromDay.setText(dayZeroFrom + "/" + monthZeroFrom + "/" + yearFrom);

        // Read back from the labels just written, so the first request uses the same text that
        // refresh would later parse.
        String from = toDateTimeString(fromHour.getText().toString(), fromDay.getText().toString());

        // The to labels are written without padding, so 9:05 shows as "9:5"; the request above
        // used the padded form already.
        toHour.setText(hour + ":" + minute);
        toDay.setText(day + "/" + month + "/" + year);

        // The progress dialog opens before the task starts; dismissProgress is the public way to
        // close it.
        showProgress(getResources().getString(R.string.wait_a_moment));

        GetActivityTrackerTask getActivityTracker = new GetActivityTrackerTask(this, device, from, to);
        getActivityTracker.executeOnExecutor(executor);

    }

    /**
     * Shows an explanation dialog first; the system permission request starts only when OK is
     * tapped, and its answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestLocationPermission(){
        //open popup
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // wlp is the window's own attributes object, so the 0.7 dim set on it is carried into the
        // copy lp that is applied next.
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_permission_location);

        CustomTextViewRegular messageText = (CustomTextViewRegular) dialog.findViewById(R.id.localDeviceTop);

        messageText.setText(getResources().getString(R.string.allow_gideon_permission));

        CustomButtonSemiBold okBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.updateAccount);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 300 must match the check in onRequestPermissionsResult, or the
                // answer is ignored and the map never starts.
                requestPermissions(locationPermissions, 300);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Can run from onCreate or from a granted permission result. It forwards onCreate and onResume
     * to the MapView by hand, because the view is driven by this activity's lifecycle.
     */
    private void initMap(){
        mapView.onCreate(savedState);
        mapInitialized = true;
        mapView.onResume();

        try {
            // A failure here is only printed; getMapAsync is still attempted.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // From here on drawTrack and moveCamera can use the map; before this point
                // googleMap is null.
                googleMap = mMap;
                Utils.styleGoogleMaps(googleMap, activity);

                // setMyLocationEnabled throws a SecurityException when no location permission is
                // held; it is swallowed so the rest of map setup still runs.
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (Exception e) {
                }

                //move camera on the user house position
                GeocodeTask geocodeAddress = new GeocodeTask(activity, appContainer.getCurrentHome().getAddress());
                geocodeAddress.execute();

                //listener click location
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                    @Override
                    public boolean onMyLocationButtonClick()
                    {
                        try
                        {
                            // getMyLocation can return null before a fix exists; the resulting
                            // NullPointerException lands in the catch and a toast is shown
                            // instead.
                            Location myLocation = googleMap.getMyLocation();

                            LatLng latlng =  new LatLng(myLocation.getLatitude(),myLocation.getLongitude());

                            CameraPosition cp = new CameraPosition.Builder()
                                    .target(new LatLng(latlng.latitude, latlng.longitude))
                                    .zoom(19F)
                                    .build();

                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                        }
                        catch(Exception e)
                        {
                            Log.d("catch", e.getMessage());
                            Toast.makeText(activity, getResources().getString(R.string.unable_get_position),Toast.LENGTH_LONG).show();
                        }
                        // Returning false lets the map also run its default my-location behaviour
                        // after this custom zoom-19 animation.
                        return false;
                    }
                });
            }
        });

    }

    /**
     * Joins day and hour as "dd/MM/yyyy-HH:mm", for example "03/03/2024-09:05", and returns local
     * epoch milliseconds. A parse failure returns 0, which refresh then sees as an invalid window.
     */
    private long toEpochMillis(String hour, String day){
        long dateMillis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm", Locale.ENGLISH);
            Date date = dateFormat.parse(day + "-" + hour);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            dateMillis = c.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateMillis;
    }

    /**
     * Same parsing as toEpochMillis, but wraps the millis in a DateTime and returns its RFC 3339
     * text; a parse failure returns null.
     */
    private String toDateTimeString(String hour, String day){
        String dateRfc3339 = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm", Locale.ENGLISH);
            Date date = dateFormat.parse(day + "-" + hour);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            long dateMillis = c.getTimeInMillis();
            DateTime d = new com.google.api.client.util.DateTime(dateMillis);
            dateRfc3339 = d.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateRfc3339;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapInitialized) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own onPause runs.
        if (mapInitialized) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the pool taking new tasks; tasks already queued or running are still allowed to
        // finish.
        executor.shutdown();
        if (mapInitialized) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Returns the value unchanged when it has four characters or fewer, otherwise its first four
     * characters.
     */
    private static String firstFour(String value) {
        return value.length() > 4 ? value.substring(0, 4) : value;
    }

    private void bindViews() {
        distanceText = (CustomTextViewRegular) this.findViewById(R.id.totDistance);
        speedAvgText = (CustomTextViewRegular) this.findViewById(R.id.speedAvg);
        speedMaxText = (CustomTextViewRegular) this.findViewById(R.id.speedMax);
        speedMinText = (CustomTextViewRegular) this.findViewById(R.id.speedMin);
        mapView = (com.google.android.gms.maps.MapView) this.findViewById(R.id.mapView);
        refreshButton = (ImageView) this.findViewById(R.id.refresh);
        fromDay = (CustomTextViewRegular) this.findViewById(R.id.customTextViewRegular3);
        fromHour = (CustomTextViewRegular) this.findViewById(R.id.fromHour);
        toDay = (CustomTextViewRegular) this.findViewById(R.id.customTextViewRegular6);
        toHour = (CustomTextViewRegular) this.findViewById(R.id.toHour);
    }

    /**
     * Scans the container's devices in order and returns the first whose id equals id ignoring
     * case; a null id matches nothing and yields null.
     */
    private SmartDevice findDeviceById(String id) {
        for (SmartDevice smartDevice : ((GideonApplication) getApplication()).getContainer().getDevices()) {
            if (smartDevice.getId().equalsIgnoreCase(id)) {
                return smartDevice;
            }
        }

        return null;
    }

    /**
     * Replaces the action bar with a custom layout whose back arrow finishes the activity and
     * whose title shows the tracker history string.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout_with_backarrow);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.blu_gideon_drawable));

        final ImageView backBtn = (ImageView) bar.getCustomView()
                .findViewById(R.id.back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final CustomTextViewSemiBold titleText = (CustomTextViewSemiBold) bar
                .getCustomView().findViewById(R.id.title);

        titleText.setText(R.string.tracker_history);
    }

    /**
     * Creates a new indeterminate dialog on every call and stores it in progressDialog, so
     * dismissProgress acts only on the most recent one.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(TrackerSettingsActivitiesActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        CircularProgressDrawable mProgressDrawable = new CircularProgressDrawable(
                Color.RED, 10f);
        progressDialog.setIndeterminateDrawable(mProgressDrawable);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is no longer showing; any exception from dismiss is
     * swallowed.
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
     * These four are public with a single View parameter, the form Android needs for click
     * handlers named in a layout.
     */
    public void fromHour(View view) {
        showTimePicker("from");
    }

    public void toHour(View view) {
        showTimePicker("to");
    }

    public void fromDay(View view) {
        showDatePicker("from");
    }

    public void toDay(View view) {
        showDatePicker("to");
    }

    /**
     * Reuses the shared from/to popup layout with the date picker hidden. The picked time is
     * written zero-padded, so 7:03 becomes "07:03", to the from or to hour label.
     */
    private void showTimePicker(final String direction) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //for put background dim
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_from_tracker);

        // Skipped while the activity is finishing; the views are still looked up and wired below.
        if (!isFinishing())
            dialog.show();

        final CustomButtonSemiBold okBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeBtn);

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        datePicker.setVisibility(View.GONE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedHour = 0;
                int selectedMinute = 0;

                // getHour and getMinute exist from API 23; older releases use the deprecated
                // getCurrentHour and getCurrentMinute.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    selectedHour = timePicker.getHour();
                    selectedMinute = timePicker.getMinute();
                } else {
                    selectedHour = timePicker.getCurrentHour();
                    selectedMinute = timePicker.getCurrentMinute();
                }

                String minute = "" + selectedMinute;
                String hour = "" + selectedHour;

                if(minute.length() < 2)
                    minute = "0"+minute;

                if(hour.length() < 2)
                    hour = "0"+hour;

                // Any direction other than "from", ignoring case, updates the to label.
                if(direction.equalsIgnoreCase("from")) {
                    fromHour.setText(hour + ":" + minute);
                } else {
                    toHour.setText(hour + ":" + minute);
                }

                // The labels may still hold the placeholder text "day" or "hour"; refresh stays
                // hidden until all four hold real values.
                if (fromDay.getText().toString().equalsIgnoreCase("day")
                        || toDay.getText().toString().equalsIgnoreCase("day")
                        || fromHour.getText().toString().equalsIgnoreCase("hour")
                        || toHour.getText().toString().equalsIgnoreCase("hour")) {
                    refreshButton.setVisibility(View.GONE);
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Same popup with the time picker hidden. The date is written unpadded, for example
     * "5/3/2024", which the "dd/MM/yyyy" parse still accepts because the fields are split by
     * slashes.
     */
    private void showDatePicker(final String direction) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //for put background dim
        wlp.dimAmount = 0.7f;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        dialog.setContentView(R.layout.popup_from_tracker);

        if (!isFinishing())
            dialog.show();

        final CustomButtonSemiBold okBtn = (CustomButtonSemiBold) dialog.findViewById(R.id.closeBtn);

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        timePicker.setVisibility(View.GONE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedDay = "" + datePicker.getDayOfMonth();
                // DatePicker months count from 0, so 2 becomes "3".
                String selectedMonth = "" + (datePicker.getMonth() + 1);
                String selectedYear = "" + datePicker.getYear();

                if(direction.equalsIgnoreCase("from")){
                    fromDay.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear);
                } else {
                    toDay.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear);
                }

                if (fromDay.getText().toString().equalsIgnoreCase("day")
                        || toDay.getText().toString().equalsIgnoreCase("day")
                        || fromHour.getText().toString().equalsIgnoreCase("hour")
                        || toHour.getText().toString().equalsIgnoreCase("hour")) {
                    refreshButton.setVisibility(View.GONE);
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
                // A date choice always goes straight on to a time picker for the same end of the
                // window.
                if(direction.equalsIgnoreCase("from")){
                    showTimePicker("from");
                } else {
                    showTimePicker("to");
                }
            }
        });
    }


    /**
     * Parses both ends of the window from the labels, checks the range, then starts a new task
     * with the RFC 3339 strings.
     */
    public void refresh(View view) {

        String fromDateTime = toDateTimeString(fromHour.getText().toString(), fromDay.getText().toString());
        String toDateTime = toDateTimeString(toHour.getText().toString(), toDay.getText().toString());

        long fromMillis = toEpochMillis(fromHour.getText().toString(), fromDay.getText().toString());
        long toMillis = toEpochMillis(toHour.getText().toString(), toDay.getText().toString());

        long difference = toMillis - fromMillis;

        Log.d("difference", "" + difference);

        // If either label text fails to parse, its millis are 0. Both failing give 0 <= 0 and the
        // start-date toast; only the from side failing makes the difference huge and gives the
        // 24-hour toast.
        if(toMillis <= fromMillis){
            Toast.makeText(activity, R.string.start_date_should, Toast.LENGTH_LONG).show();
        } else if(difference > 1000*60*60*24){
            Toast.makeText(activity, R.string.only_24_hour, Toast.LENGTH_LONG).show();
        } else {
            showProgress(getResources().getString(R.string.wait_a_moment));
            GetActivityTrackerTask getActivityTracker = new GetActivityTrackerTask(this, device, fromDateTime, toDateTime);
            getActivityTracker.executeOnExecutor(executor);
        }
    }

    /**
     * Only request code 300 is handled. If any returned location permission was denied, a dialog
     * offers the app settings screen, and both buttons finish the activity; otherwise the map is
     * set up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 300){
            // Despite its name, this flag turns true when a fine or coarse location entry came
            // back denied. An empty result denies nothing, so the map is set up.
            boolean hasPermission = false;

            for (int i = 0; i < permissions.length; i++) {
                String s = permissions[i];
                if((s.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")
                        || s.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                        && grantResults[i] == PackageManager.PERMISSION_DENIED){
                    hasPermission = true;
                }
            }

            if(hasPermission){
                new MaterialDialog.Builder(activity).content(getResources().getString(R.string.allow_gideon_permission))
                        .title(getResources().getString(R.string.warning))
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
                                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI with this app's package name makes the
                                // settings screen open on this app's details.
                                myAppSettings.setData(Uri.fromParts("package", activity.getPackageName(), null)); // package name of app
                                startActivity(myAppSettings);
                                activity.finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                activity.finish();
                            }
                        }).show();
            }else{
                //initialize map
                initMap();
            }
        }
    }

    /**
     * Expects latitude at index 0 and longitude at index 1, and moves the camera without animation
     * at zoom 7. A null array is ignored, but googleMap is used without a check, so onMapReady
     * must have run first.
     */
    public void moveCamera(double[] myPosition){

        if(myPosition != null) {

            String lat = String.valueOf(myPosition[0]);
            String lon = String.valueOf(myPosition[1]);


            CameraPosition cp = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                    .zoom(7F)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        }
    }

    /**
     * Expects a JSON object whose "status" value is itself JSON text holding min_speed, max_speed,
     * mean_speed, distance and a positions array of latitude/longitude objects. Any JSONException
     * or missing field is only printed.
     */
    public void drawTrack(String result){


        // The map calls are skipped until onMapReady has set googleMap.
        if (googleMap != null) {
            // The map is cleared first, so a result that fails to parse or has too few points
            // still leaves it empty.
            googleMap.clear();
        }

        try{
            JSONObject json = new JSONObject(result);

            String status = json.getString("status");

            // The status value is read as text and parsed a second time as an object.
            JSONObject statusJSON = new JSONObject(status);

            String minSpeed = statusJSON.getString("min_speed");
            String maxSpeed = statusJSON.getString("max_speed");
            String meanSpeed = statusJSON.getString("mean_speed");
            String distance = statusJSON.getString("distance");
            String jsonPositions = statusJSON.getString("positions");

            JSONArray positions = new JSONArray(jsonPositions);


            // With fewer than two points nothing is drawn and the figure labels keep their
            // previous values.
            if(positions.length() < 2){
                Toast.makeText(this, R.string.no_recorded_positions, Toast.LENGTH_LONG).show();
            } else {

                // Each figure keeps at most its first four characters;
                // "12.3456" shows as "12.3". A shorter value is shown whole.
                distanceText.setText(firstFour(distance) + " km");
                speedMinText.setText(firstFour(minSpeed) + " km/h");
                speedMaxText.setText(firstFour(maxSpeed) + " km/h");
                speedAvgText.setText(firstFour(meanSpeed) + " km/h");

                PolylineOptions track = new PolylineOptions().width(5F).color(getResources().getColor(R.color.green_gideon)).geodesic(true);

                // After the loop these hold the last position, which becomes the camera target at
                // zoom 19.
                double lat = 0, lon = 0;

                for(int i = 0; i < positions.length(); i++){

                    JSONObject singlePosition = (JSONObject) positions.get(i);
                    String sLat = singlePosition.getString("latitude");
                    String sLon = singlePosition.getString("longitude");

                    lat = Double.parseDouble(sLat);
                    lon = Double.parseDouble(sLon);


                    track.add(new LatLng(lat, lon));
                }

                CameraPosition cp = new CameraPosition.Builder()
                        .target(new LatLng(lat, lon))
                        .zoom(19F)
                        .build();

                // Without a ready map the figures are still shown, but the track and camera move
                // are dropped.
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));


                    googleMap.addPolyline(track);
                }

            }



        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
