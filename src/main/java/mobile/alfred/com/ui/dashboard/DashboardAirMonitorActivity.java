/*
 * Shows the readings of one measuring device: a wind gauge, a rain gauge or, by default, an air
 * monitor. onCreate takes the device id, names and room id from the intent extras, finds the
 * matching device in the shared container, picks a layout from the device's product string and
 * binds the views. It then requests the device status. A status response is parsed into an
 * AirMonitorStatus, which either brings up the offline panel or goes through the same product
 * switch to the wind, rain or air monitor renderer. The layout must be set before bindViews runs,
 * and view fields that belong to the other two layouts stay null.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.AdapterSettingsDevice;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.ExpandableHeightListView;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.AirMonitorStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.DashboardItem;
import unnamed.CommandSender;

public class DashboardAirMonitorActivity extends AppCompatActivity {

    private LinearLayout layoutOutdoor;
    private LinearLayout layoutIndoor;
    /**
     * Set by whichever bind method matches the chosen layout; showOffline and showStatus both
     * depend on it.
     */
    private View mainLayout;
    /**
     * A reference to this activity, used as the Context in listeners and calls.
     */
    private DashboardAirMonitorActivity activity;
    private CustomTextViewLightItalic synchronizing;
    private RelativeLayout layoutDeviceOffline;
    private CustomTextViewRegular indoorTemperature;
    private CustomTextViewRegular outdoorTemperature;
    private CustomTextViewRegular outdoorTitle;
    private CustomTextViewRegular indoorTitle;
    private CustomTextViewRegular lastMeasurement;
    private ExpandableHeightListView listIndoor;
    private ExpandableHeightListView listOutdoor;
    private ImageView windImage;
    private CustomTextViewRegular direction;
    private CustomTextViewRegular gustDirection;
    private CustomTextViewRegular windAngle;
    private CustomTextViewRegular windSpeed;
    private CustomTextViewRegular gustAngle;
    private CustomTextViewRegular gustSpeed;
    private CustomTextViewRegular batteryLevel;
    private CustomTextViewRegular rainValue;
    private CustomTextViewRegular rain1h;
    private CustomTextViewRegular rain24h;
    /**
     * Shared application state: the current user, the device list, the rooms and the temperature
     * unit.
     */
    private Container container;
    private User user;
    /**
     * Set by findDevice; stays null if no device id matches the extra.
     */
    private SmartDevice device;
    private String deviceName;
    private String deviceId;
    private String customName;
    private String roomId;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen has its own back arrow, wired in bindViews.
        this.getSupportActionBar().hide();
        Intent intent = getIntent();
        this.activity = this;
        this.container = ((GideonApplication) activity.getApplication()).getContainer();
        this.user = container.getUser();

        this.deviceName = intent.getExtras().getString("device_name");
        this.deviceId = intent.getExtras().getString("device_id");
        this.customName = intent.getExtras().getString("device_custom_name");
        this.roomId = intent.getExtras().getString("device_room_id");

        // Order matters: setLayoutForType needs device, bindViews needs the content view set by
        // setLayoutForType, and refreshStatus and sendAnalytics need device.
        findDevice();
        setLayoutForType();
        bindViews();
        refreshStatus();
        sendAnalytics();
    }

    public void findDevice(){
        // Ids are compared ignoring case, and the first match wins.
        for (SmartDevice item : container.getDevices()) {
            if (item.getId().equalsIgnoreCase(deviceId)) {
                device = item;
                break;
            }
        }
    }

    public void sendAnalytics(){
            Utils.sendDeviceAnalytics(activity,device);
    }

    /**
     * Binds the views that all three layouts share, so every layout must contain these ids.
     */
    public void bindViews(){
        this.synchronizing = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        // The synchronizing label stays visible until showStatus or showOffline hides it.
        this.synchronizing.setVisibility(View.VISIBLE);
        ImageView arrowBack = (ImageView) findViewById(R.id.imageView27);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CustomTextViewRegular nameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        CustomTextViewRegular roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        layoutDeviceOffline = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        CustomTextViewBold customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // The pull gesture is disabled, so the listener below stays inactive unless
        // setEnabled(true) is called, for example through getSwipeRefreshLayout.
        this.swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatus();
            }
        });
        // The room is looked up by the id taken from the extras.
        roomView.setText(this.container.getRoomById(roomId).getName());
        customNameView.setText(this.customName);
        nameView.setText(this.deviceName);
    }

    public void refreshStatus() {
        // Sends a status request for this device on behalf of the user id; no result comes back
        // from this call itself.
        CommandSender.requestDeviceStatus(activity, device, user.getId());
    }

    /**
     * Hides both the synchronizing label and the readings; needs mainLayout, which
     * setLayoutForType binds.
     */
    public void showOffline() {
        synchronizing.setVisibility(View.GONE);
        layoutDeviceOffline.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    public void setLayoutForType() {

        // The product string is matched exactly, including case; any other value gets the air
        // monitor layout.
        switch (device.getProduct()) {
            case "NetatmoWindGauge":
                setContentView(R.layout.activity_dashboard_wind_gauge);
                bindWindGaugeViews();
                break;
            case "NetatmoRainGauge":
                setContentView(R.layout.activity_dashboard_rain_gauge);
                bindRainGaugeViews();
                break;
            default:
                setContentView(R.layout.activity_dashboard_air_monitor);
                this.bindAirMonitorViews();
                break;
        }
    }

    private void bindAirMonitorViews() {
        lastMeasurement = (CustomTextViewRegular) findViewById(R.id.lastMeasurement);
        listIndoor = (ExpandableHeightListView) findViewById(R.id.listViewSettingsDeviceInt);
        listIndoor.setExpanded(true);
        listOutdoor = (ExpandableHeightListView) findViewById(R.id.listViewSettingsDeviceOut);
        listOutdoor.setExpanded(true);
        layoutIndoor = (LinearLayout) findViewById(R.id.layoutIndoor);
        layoutOutdoor = (LinearLayout) findViewById(R.id.layoutOutdoor);
        indoorTemperature = (CustomTextViewRegular) findViewById(R.id.indoor_temperature);
        outdoorTemperature = (CustomTextViewRegular) findViewById(R.id.outdoor_temperature);
        outdoorTitle = (CustomTextViewRegular) findViewById(R.id.outdoorTitle);
        indoorTitle = (CustomTextViewRegular) findViewById(R.id.indoorTitle);
        mainLayout = findViewById(R.id.mainLayout);
    }

    private void bindWindGaugeViews(){
        mainLayout = findViewById(R.id.mainLayout);
        windImage = (ImageView) findViewById(R.id.imageWindow);
        direction = (CustomTextViewRegular) findViewById(R.id.direction);
        gustDirection = (CustomTextViewRegular) findViewById(R.id.gustDirection);
        batteryLevel = (CustomTextViewRegular) findViewById(R.id.batteryLevel);
        windAngle = (CustomTextViewRegular) findViewById(R.id.windAngle);
        windSpeed = (CustomTextViewRegular) findViewById(R.id.windSpeed);
        gustAngle = (CustomTextViewRegular) findViewById(R.id.gustAngle);
        gustSpeed = (CustomTextViewRegular) findViewById(R.id.gustSpeed);
    }

    private void bindRainGaugeViews(){
        mainLayout = findViewById(R.id.mainLayout);
        windImage = (ImageView) findViewById(R.id.imageWindow);
        batteryLevel = (CustomTextViewRegular) findViewById(R.id.batteryLevel);
        rainValue = (CustomTextViewRegular) findViewById(R.id.rainValue);
        rain1h = (CustomTextViewRegular) findViewById(R.id.rain_1h);
        rain24h = (CustomTextViewRegular) findViewById(R.id.rain_24h);
    }

    /**
     * The timestamp is a decimal count of seconds since the epoch. For example, "90" becomes 90000
     * ms. A non-numeric string throws NumberFormatException. The pattern is applied in the default
     * time zone.
     */
    private String formatTimestamp(String timestamp){
        Date date = new Date(Long.parseLong(timestamp) * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm"); // the format of your date
        return sdf.format(date);
    }

    public void showStatus(AirMonitorStatus status) {

        // Makes the readings visible and hides the other two states, so a successful refresh
        // replaces an earlier offline panel.
        mainLayout.setVisibility(View.VISIBLE);
        layoutDeviceOffline.setVisibility(View.GONE);
        synchronizing.setVisibility(View.GONE);

        // This is the same switch as setLayoutForType, so each renderer touches only the views its
        // layout bound.
        switch (device.getProduct()) {
            case "NetatmoWindGauge":
                this.updateWindGauge(status);
                break;
            case "NetatmoRainGauge":
                this.updateRainGauge(status);
                break;
            default:
                this.updateAirMonitor(status);
                break;
        }
    }

    /**
     * Fills an indoor list and an outdoor list for the two list views and sets the two temperature
     * labels. For most readings a value of 0 counts as absent and is skipped; battery levels are
     * listed even at 0.
     */
    private void updateAirMonitor(AirMonitorStatus status){
        List<DashboardItem> listItemsIndoor = new ArrayList<>();
        List<DashboardItem> listItemsOutdoor = new ArrayList<>();
        if (status.getCo2() != null) {
            if (status.getCo2() != 0) {
                // Bands: 800 ppm is green, 1000 ppm is still green, 1500 ppm is yellow, and 2000
                // ppm or more is red.
                if (status.getCo2() <= 1000) {
                    listItemsIndoor.add(new DashboardItem("CO2", status.getCo2() + "", "ppm", R.drawable.gree_circle));
                } else if (status.getCo2() > 1000 && status.getCo2() < 2000) {
                    listItemsIndoor.add(new DashboardItem("CO2", status.getCo2() + "", "ppm", R.drawable.yellow_circle));
                } else {
                    listItemsIndoor.add(new DashboardItem("CO2", status.getCo2() + "", "ppm", R.drawable.red_circle));
                }
            }
        }
        if (status.getExt_humidity() != null) {
            if (status.getExt_humidity() != 0) {
                listItemsOutdoor.add(new DashboardItem(getResources().getString(R.string.humidity).toUpperCase(), status.getExt_humidity() + "",
                        "Rh%"));
            }
        }
        if (status.getExt_temperature() != null) {
            if (status.getExt_temperature() != 0) {
                // Only the exact unit "c" shows Celsius; any other value is converted to
                // Fahrenheit.
                if (container.getTemperatureUnit().equals("c")) {
                    outdoorTemperature.setText(status.getExt_temperature() + "\u00B0C");
                } else {
                    outdoorTemperature.setText(String.valueOf(DeviceType.convertCelsiusToFahrenheit(status.getExt_temperature())) + "\u00B0F");
                }
                // The outdoor block appears only once a nonzero outdoor temperature arrives.
                layoutOutdoor.setVisibility(View.VISIBLE);
            }
        }

        if (status.getHumidity() != null) {
            if (status.getHumidity() != 0) {
                listItemsIndoor.add(new DashboardItem(getResources().getString(R.string.humidity).toUpperCase(), status.getHumidity() + "",
                        "Rh%"));
            }
        }
        if (status.getPressure() != null) {
            if (status.getPressure() != 0) {
                listItemsIndoor.add(new DashboardItem(getResources().getString(R.string.pressure), status.getPressure() + "", "mbar"));
            }
        }
        if (status.getBattery_level() != null) {
            listItemsIndoor.add(new DashboardItem(getResources().getString(R.string.battery_level), status.getBattery_level() + "", "%"));
        }
        if (status.getExt_battery_level() != null) {
            listItemsOutdoor.add(new DashboardItem(getResources().getString(R.string.battery_level), status.getExt_battery_level() + "", "%"));
        }
        if (status.getTemperature() != null) {
            if (status.getTemperature() != 0) {
                if (container.getTemperatureUnit().equals("c")) {
                    indoorTemperature.setText(status.getTemperature() + "\u00B0C");
                } else {
                    indoorTemperature.setText(String.valueOf(DeviceType.convertCelsiusToFahrenheit(status.getTemperature())) + "\u00B0F");
                }
                layoutIndoor.setVisibility(View.VISIBLE);
            }
        }

        if (status.getNoise() != null) {
            if (status.getNoise() != 0) {
                listItemsIndoor.add(new DashboardItem(getResources().getString(R.string.noise).toUpperCase(), status.getNoise() + "", "db"));
            }else{
                listItemsIndoor.add(new DashboardItem(getResources().getString(R.string.noise).toUpperCase(), "0", "db"));
            }
        }

        // The status string holds the measurement time in seconds and goes through
        // formatTimestamp.
        if (status.getStatus() != null) {
            lastMeasurement.setVisibility(View.VISIBLE);
            lastMeasurement.setText(getResources().getString(R.string.last_mesurement) + ":\n" + this.formatTimestamp(status.getStatus()).toString());
        }

        // The adapter is replaced only when the list has items, so an empty list leaves the
        // earlier adapter and visibility in place.
        if (listItemsIndoor.size() > 0) {
            AdapterSettingsDevice adapterSettingsListView = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, listItemsIndoor);
            listIndoor.setAdapter(adapterSettingsListView);
            listIndoor.setVisibility(View.VISIBLE);
        }
        if (listItemsOutdoor.size() > 0) {
            AdapterSettingsDevice adapterSettingsListView = new AdapterSettingsDevice(activity, R.layout.item_dw_settings_string, listItemsOutdoor);
            listOutdoor.setAdapter(adapterSettingsListView);
            listOutdoor.setVisibility(View.VISIBLE);
        }
        // Both titles appear only when both temperature labels hold text after trimming; text set
        // by an earlier response counts too, since nothing here clears it.
        if (!indoorTemperature.getText().toString().trim().equalsIgnoreCase(""))
            if (!outdoorTemperature.getText().toString().trim().equalsIgnoreCase("")) {
                outdoorTitle.setVisibility(View.VISIBLE);
                indoorTitle.setVisibility(View.VISIBLE);
            }

    }

    private void updateRainGauge(AirMonitorStatus status){
        // Each rain value is parsed as a float and rounded to an int, so "2.6" shows as 3. A null
        // or non-numeric string throws.
        rainValue.setText(Math.round(Float.parseFloat(status.getRain())) + "");
        rain1h.setText(Math.round(Float.parseFloat(status.getRain_1h())) + " mm/h");
        rain24h.setText(Math.round(Float.parseFloat(status.getRain_24h())) + " mm/h");
        batteryLevel.setText(status.getBattery_level() + "%");

    }

    private void updateWindGauge(AirMonitorStatus status){
        // A missing value hides its view. Nothing in this activity makes these views visible
        // again, so a later response that has the value still leaves it hidden.
        if( status.getWind_strength() != null){
            windSpeed.setText(status.getWind_strength() + " km/h");
        }else{
            windSpeed.setVisibility(View.GONE);
        }
        if( status.getWind_angle() != null){
            windAngle.setText(status.getWind_angle() + "\u00B0");
            // The wind image is rotated clockwise by the wind angle in degrees.
            windImage.setRotation(Float.parseFloat(status.getWind_angle()));
            direction.setText( toCompassPoint(Double.parseDouble(status.getWind_angle()))+"");
            // When no gust angle is given, the gust direction falls back to the wind angle.
            gustDirection.setText( toCompassPoint(Double.parseDouble(status.getGust_angle() != null ? status.getGust_angle() : status.getWind_angle())) +  " - ");
        }else{
            windAngle.setVisibility(View.GONE);
            windImage.setVisibility(View.GONE);
            direction.setVisibility(View.GONE);
            gustDirection.setVisibility(View.GONE);
        }
        if( status.getGust_strength() != null){
            gustSpeed.setText(status.getGust_strength() + " km/h");
        }else{
            gustSpeed.setVisibility(View.GONE);
        }
        if( status.getGust_angle() != null){
            gustAngle.setText(status.getGust_angle() + "\u00B0");
        }else{
            gustAngle.setVisibility(View.GONE);
        }
        if( status.getBattery_level() != null){
            batteryLevel.setText(status.getBattery_level() + "%");
        }else{
            batteryLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a bearing in degrees to one of sixteen 22.5-degree points. For example, 100 gives 100 /
     * 22.5 = 4.44, which rounds to 4, "E". A bearing of 350 gives 15.56, which rounds to 16, so
     * the array ends with a second "N" for bearings that round up past "NNW". A bearing of 360
     * reduces to 0, "N".
     */
    private String toCompassPoint(double bearing) {
        String[] directions = new String[] {
                "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
                "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"
        };

        int index = (int) Math.round(((bearing % 360) / 22.5));
        return directions[index];
    }

    /**
     * Gives outside code access to the refresh layout, for example to enable it or stop its
     * spinner.
     */
    public  SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Parses the response body as JSON and renders it.
     */
    public void onDeviceStatusResponse(ResponseWrapper response) {
        try {
            JSONObject jobj = new JSONObject(response.getOutputObject().toString());
            AirMonitorStatus airMonitorStatus = new MyParser().getAirMonitorStatusFromJsonObject(jobj);
            // A null parse result, a device flagged offline and a JSON parse error all lead to the
            // offline panel.
            if(airMonitorStatus == null){
                this.showOffline();
            }else{
                if(!airMonitorStatus.getIsOnline()){
                    this.showOffline();
                }else{
                    this.showStatus(airMonitorStatus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.showOffline();
        }
    }

    public void onMessage(String message){

    }
}
