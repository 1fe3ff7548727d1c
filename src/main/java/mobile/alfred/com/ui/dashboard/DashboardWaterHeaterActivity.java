/*
 * Drives the water heater control screen, either for one device or for every water heater in the
 * current home or in one room, depending on how the intent marks it. onCreate binds the views,
 * reads the intent extras, finds the device, sets the temperature range and asks CommandSender for
 * the device status. The answer comes back through onStatusResponse, which either fills the screen
 * through applyStatus or shows the offline layout. The on/off buttons and the up/down arrows
 * change the screen at once and then send commands, with each temperature command delayed so that
 * only the last of a quick series goes out.
 */
package mobile.alfred.com.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.adapter.CustomSpinnerAdapter;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewBold;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewLightItalic;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewSemiBold;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.MyParser;
import mobile.alfred.com.alfredmobile.util.RepeatListener;
import mobile.alfred.com.alfredmobile.util.Utils;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.entity.gideon.devicestatus.WaterHeaterStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;
import unnamed.Home;
import unnamed.User;
import unnamed.ResponseWrapper;
import unnamed.CommandSender;

public class DashboardWaterHeaterActivity extends AppCompatActivity {

    /**
     * Application-wide holder taken from GideonApplication; it supplies the user, the device list,
     * the rooms, the current home and the temperature unit setting.
     */
    private Container container;
    /**
     * Stays null in group or room mode, and also when no device in the container matches deviceId.
     */
    private SmartDevice device;
    private User user;
    /**
     * Kept as an explicit reference so that anonymous listeners and runnables can pass the
     * activity to CommandSender and Utils.
     */
    private DashboardWaterHeaterActivity activity;
    private CustomTextViewLightItalic synchronizingView;
    private RelativeLayout spinnerLayout;
    private RelativeLayout offlineLayout;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextViewBold customNameView;
    private CustomTextViewRegular deviceNameView;
    private CustomTextViewRegular roomView;
    private LinearLayout mainLayout;
    private String roomId;
    private CustomTextViewBold temperatureView;
    private ImageView fanUp;
    private ImageView fanDown;
    private CustomTextViewSemiBold onButton;
    private CustomTextViewSemiBold offButton;
    private String deviceId;
    private Spinner modeSpinner;
    private ArrayList<String> modes;
    private Home home;
    private boolean fromGroup;
    private boolean fromRoom;
    private CustomTextViewBold unitLabel;
    /**
     * Lower device set point in Celsius, taken from the status in applyStatus; in Fahrenheit mode
     * the delayed command clamps the converted value to it.
     */
    private int absoluteMin;
    private int absoluteMax;

    /**
     * Bounds and midpoint of the range the arrows can reach, in the unit shown on screen;
     * configureTemperatureRange and applyStatus overwrite these defaults.
     */
    private int minTemp = 15;
    private int maxTemp = 30;
    private int midTemp = 24;
    /**
     * Track which of the two buttons is active, so that clicking the button that is already active
     * does nothing and sends nothing.
     */
    private boolean onSelected = false;
    /**
     * Cleared by applyStatus while it replays a status through the button click handlers, so that
     * showing a status never sends a command back.
     */
    private boolean sendCommands = true;
    private boolean offSelected = false;
    /**
     * Either "c" or "f"; decides the step size of the arrows and whether a delayed value is
     * converted to Celsius before sending.
     */
    private String temperatureUnit = "c";
    /**
     * The single delayed temperature send; each new arrow press cancels it and schedules a new
     * one.
     */
    private Runnable pendingUpdate;
    private Handler handler = new Handler();
    /**
     * Value the delayed runnable sends. It is read when the runnable runs, not when it is created,
     * so the last arrow press wins.
     */
    private double pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_weater_heater);

        activity = this;
        container = ((GideonApplication) activity.getApplication()).getContainer();
        user = container.getUser();

        // The order matters: readIntentExtras writes into views that bindViews looks up, and
        // findDevice needs the deviceId and mode flags that readIntentExtras sets. Range setup,
        // status request and analytics all read the device that findDevice resolves.
        bindViews();
        readIntentExtras();
        if (fromGroup || fromRoom) showPlaceholder();
        findDevice();
        configureTemperatureRange();
        bindListeners();
        requestStatus();
        sendAnalytics();
    }

    /**
     * Matches ids without regard to case and keeps the first hit. In group or room mode no lookup
     * is made and device stays null.
     */
    public void findDevice() {
        if (!fromGroup && !fromRoom) {
            for (SmartDevice dev : container.getDevices()) {
                if (dev.getId().equalsIgnoreCase(deviceId)) {
                    device = dev;
                    break;
                }
            }
        }
    }

    public void sendAnalytics() {
        if (!fromGroup && !fromRoom) {
            Utils.sendDeviceAnalytics(activity, device);
        }
    }

    /**
     * In single-device mode the range comes from the device's stored settings, which are parsed
     * from strings. In group or room mode fixed bounds are used: 59 to 86 in Fahrenheit or 15 to
     * 30 in Celsius.
     */
    private void configureTemperatureRange() {
        if (!fromGroup && !fromRoom) {
            synchronizingView.setVisibility(View.VISIBLE);
        } else {
            showPlaceholder();
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("f")) {
            temperatureUnit = "f";
            if (!fromGroup && !fromRoom) {
                minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));
                maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
            } else {
                minTemp = 59;
                maxTemp = 86;
            }
        } else {
            if (!fromGroup && !fromRoom) {
                minTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));
                maxTemp = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
            } else {
                minTemp = 15;
                maxTemp = 30;
            }
        }
        // Integer division: with bounds 15 and 30 the midpoint is 45 / 2 = 22, and the on button
        // shows that value.
        midTemp = (maxTemp + minTemp) / 2;
    }

    /**
     * Group and room screens show the uppercased "all water heaters" title in place of a device
     * name, plus a fixed starting temperature of 25 (or its Fahrenheit conversion).
     */
    private void showPlaceholder() {
        customNameView.setText(getString(R.string.all_water_heaters).toUpperCase());
        deviceNameView.setVisibility(View.GONE);
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            temperatureView.setText("25");
        } else {
            temperatureView.setText("" + DeviceType.convertCelsiusToFahrenheit(25.0));
        }
    }

    /**
     * Takes the display names, room id and device id from the extras, and takes the mode from the
     * "provenienza" extra: "group" or "room" set the matching flag and load the current home. Any
     * other value, or no value, leaves single-device mode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String deviceName = intent.getExtras().getString("device_name");
        final String deviceCustomName = intent.getExtras().getString("device_custom_name");
        roomId = intent.getExtras().getString("device_room_id");
        deviceId = intent.getExtras().getString("device_id");

        customNameView.setText(deviceCustomName);
        deviceNameView.setText(deviceName);
        // Without a room id the room label is hidden instead of being looked up.
        if (roomId != null) {
            String roomName = container.getRoomById(roomId).getName();
            roomView.setText(roomName);
        } else {
            roomView.setVisibility(View.GONE);
        }

        String device_id_extra = intent.getExtras().getString("provenienza");
        if (device_id_extra != null) {
            if (device_id_extra.equals("group")) {
                home = container.getCurrentHome();
                fromGroup = true;
            } else if (device_id_extra.equals("room")) {
                home = container.getCurrentHome();
                fromRoom = true;
            }
        }
    }

    public void requestStatus() {
        // Only a single device is asked for its status, so in group or room mode the screen keeps
        // its placeholder values.
        if (!fromGroup && !fromRoom) CommandSender.requestDeviceStatus(activity, device, user.getId());
    }


    //Listeners
    private void bindListeners() {
        // Both arrows are wrapped in RepeatListener, and each callback moves the displayed value
        // one step.
        fanDown.setOnTouchListener(new RepeatListener(600, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseTemperature();
            }
        }));

        fanUp.setOnTouchListener(new RepeatListener(600, 100, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseTemperature();
            }
        }));

        // Switching on shows the arrows and unit label, resets the display to midTemp and enables
        // the mode spinner. The spinner row is only shown for a single device.
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onSelected) {
                    onSelected = true;
                    offSelected = false;
                    tintText(onButton, R.color.green_gideon);
                    tintText(offButton, R.color.grey_gideon);
                    fanUp.setVisibility(View.VISIBLE);
                    fanDown.setVisibility(View.VISIBLE);
                    unitLabel.setVisibility(View.VISIBLE);
                    temperatureView.setText("" + midTemp);
                    modeSpinner.setEnabled(true);
                    modeSpinner.setClickable(true);
                    if (!fromGroup && !fromRoom) spinnerLayout.setVisibility(View.VISIBLE);
                    // Suppressed while applyStatus replays the device's own state.
                    if (sendCommands) sendTurnOn();
                }
            }
        });

        // Switching off replaces the number with "OFF" and hides the arrows, the unit label and
        // the mode spinner.
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offSelected) {
                    offSelected = true;
                    onSelected = false;
                    tintText(offButton, R.color.green_gideon);
                    tintText(onButton, R.color.grey_gideon);
                    temperatureView.setText("OFF");
                    fanUp.setVisibility(View.GONE);
                    fanDown.setVisibility(View.GONE);
                    unitLabel.setVisibility(View.GONE);
                    modeSpinner.setEnabled(false);
                    modeSpinner.setClickable(false);
                    spinnerLayout.setVisibility(View.GONE);
                    if (sendCommands) sendTurnOff();
                }
            }
        });

    }


    /**
     * Chooses the target by mode: a group command uses the home id and the lowercased "water
     * heater" category, a room command also passes roomId, and otherwise the single device is
     * addressed.
     */
    private void sendTurnOn() {
        if (fromGroup) {
            CommandSender.turnOnGroup(activity, null, home.getId(), "Water Heater".toLowerCase(),
                    user.getId());
        } else if (fromRoom) {
            CommandSender.turnOnRoom(activity, null, home.getId(), "Water Heater".toLowerCase(),
                    user.getId(), roomId);
        } else {
            CommandSender.turnOnDevice(activity, null, device, user.getId());
        }
    }

    private void sendTurnOff() {
        if (fromGroup) {
            CommandSender.turnOffGroup(activity, null, home.getId(), "Water Heater".toLowerCase(),
                    user.getId());
        } else if (fromRoom) {
            CommandSender.turnOffRoom(activity, null, home.getId(), "Water Heater".toLowerCase(),
                    user.getId(), roomId);
        } else {
            CommandSender.turnOffDevice(activity, null, device, user.getId());
        }
    }

    /**
     * Steps the displayed value down: 0.5 in Celsius, and in Fahrenheit 2 but never below minTemp.
     * Example in Fahrenheit with a minimum of 59: "75" becomes 73.0, shown as "73". At minTemp
     * exactly nothing happens and nothing is sent. A value outside the range leaves the text
     * unchanged but schedules minTemp.
     */
    private void decreaseTemperature() {
        String temperatureStr = temperatureView.getText().toString();
        final double currentT = Double.parseDouble(temperatureStr);
        double newValue = minTemp;
        pendingValue = newValue;
        if (currentT != minTemp) {
            if (currentT < maxTemp && currentT > minTemp) {
                if (temperatureUnit.equals("c")) {
                    newValue = currentT - 0.5;
                    pendingValue = newValue;
                    temperatureView.setText("" + newValue);
                } else {
                    newValue = Math.max(currentT - 2, minTemp);
                    pendingValue = newValue;
                    String temperatureText = String.valueOf(newValue);
                    // Drops the ".0" that String.valueOf adds to a whole double, so 73.0 is shown
                    // as "73".
                    temperatureText = temperatureText.replace(".0", "");
                    temperatureView.setText("" + temperatureText);
                }
            } else if (currentT == maxTemp) {
                if (temperatureUnit.equals("c")) {
                    newValue = currentT - 0.5;
                    pendingValue = newValue;
                    temperatureView.setText("" + newValue);
                } else {
                    newValue = currentT - 2;
                    pendingValue = newValue;
                    String temperatureText = String.valueOf(newValue);
                    temperatureText = temperatureText.replace(".0", "");
                    temperatureView.setText("" + temperatureText);
                }
            }
            Log.d("newValue", "" + newValue);
            if (sendCommands) {
                // Debounce: removing the earlier runnable before posting a new one means a run of
                // presses sends a single command, 1.5 seconds after the last press.
                if (pendingUpdate != null) handler.removeCallbacks(pendingUpdate);
                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        if (temperatureUnit.equals("f")) {
                            // The device expects Celsius, so a Fahrenheit value is converted and
                            // then raised to the device's lower set point if truncation put it
                            // below that.
                            pendingValue = toCelsius(pendingValue);
                            if (pendingValue < absoluteMin)
                                pendingValue = absoluteMin;
                        }
                        sendTemperature();
                    }
                };
                handler.postDelayed(pendingUpdate, 1500);
            }
        }
    }

    /**
     * Applies (F - 32) * 5 / 9 and truncates toward zero. For example 140 gives 108 * 5 / 9 = 60,
     * and 100 gives 37.77, which becomes 37.
     */
    private int toCelsius(double pendingValue) {
        double fahrenheit = pendingValue;
        double cel;
        cel = 32.0;
        fahrenheit = fahrenheit - cel;
        cel = 5.0;
        fahrenheit = fahrenheit * cel;
        cel = 9.0;
        fahrenheit = fahrenheit / cel;
        return (int) fahrenheit;
    }

    /**
     * Mirror of decreaseTemperature: steps up 0.5 in Celsius, or 2 in Fahrenheit capped at
     * maxTemp. Nothing happens at maxTemp, and a value outside the range schedules maxTemp.
     */
    private void increaseTemperature() {
        String temperatureStr = temperatureView.getText().toString();
        final double currentT = Double.parseDouble(temperatureStr);
        double newValue = maxTemp;
        pendingValue = newValue;
        if (currentT != maxTemp) {
            if (currentT < maxTemp && currentT > minTemp) {
                if (temperatureUnit.equals("c")) {
                    newValue = currentT + 0.5;
                    pendingValue = newValue;
                    temperatureView.setText("" + newValue);
                } else {
                    newValue = Math.min(currentT + 2, maxTemp);
                    pendingValue = newValue;
                    String temperatureText = String.valueOf(newValue);
                    temperatureText = temperatureText.replace(".0", "");
                    temperatureView.setText("" + temperatureText);
                }
            } else if (currentT == minTemp) {
                if (temperatureUnit.equals("c")) {
                    newValue = currentT + 0.5;
                    pendingValue = newValue;
                    temperatureView.setText("" + newValue);
                } else {
                    newValue = currentT + 2;
                    pendingValue = newValue;
                    String temperatureText = String.valueOf(newValue);
                    temperatureText = temperatureText.replace(".0", "");
                    temperatureView.setText("" + temperatureText);
                }
            }
            Log.d("newValue", "" + newValue);

            if (sendCommands) {
                if (pendingUpdate != null) handler.removeCallbacks(pendingUpdate);
                pendingUpdate = new Runnable() {
                    @Override
                    public void run() {
                        // The converted Celsius value is capped at the device's upper set point.
                        if (temperatureUnit.equals("f")) {
                            pendingValue = toCelsius(pendingValue);
                            if (pendingValue > absoluteMax)
                                pendingValue = absoluteMax;
                        }
                        sendTemperature();
                    }
                };
                // Increases wait 2 seconds after the last press before sending, against 1.5
                // seconds for decreases.
                handler.postDelayed(pendingUpdate, 2000);
            }
        }
    }

    /**
     * Sends pendingValue to the same kind of target that the on/off commands use. In Fahrenheit
     * mode the delayed runnable has already turned the value into whole Celsius degrees.
     */
    private void sendTemperature() {
        if (fromGroup) {
            CommandSender.setGroupTemperature(activity, null, home.getId(), "Water Heater".toLowerCase(),
                    user.getId(), pendingValue);
        } else if (fromRoom) {
            CommandSender.setRoomTemperature(activity, home.getId(), "Water Heater".toLowerCase(), user.getId(),
                    pendingValue, roomId);
        } else {
            CommandSender.setDeviceTemperature(activity, null, device, user.getId(), pendingValue);
        }
    }

    public void clearHandlers() {
    }

    public void bindViews() {
        synchronizingView = (CustomTextViewLightItalic) findViewById(R.id.synchronizing);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutDeviceOffline);
        customNameView = (CustomTextViewBold) findViewById(R.id.customNameView);
        deviceNameView = (CustomTextViewRegular) findViewById(R.id.deviceNameView);
        roomView = (CustomTextViewRegular) findViewById(R.id.roomView);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        ImageView back = (ImageView) findViewById(R.id.imageView27);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);
        // The refresh gesture would ask for a new status, but the layout is disabled here; other
        // code can reach it through getRefreshLayout.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestStatus();
            }
        });
        refreshLayout.setEnabled(false);

        //All main controls of activity
        temperatureView = (CustomTextViewBold) findViewById(R.id.temperature);
        fanUp = (ImageView) findViewById(R.id.fan_up);
        fanDown = (ImageView) findViewById(R.id.fan_down);
        onButton = (CustomTextViewSemiBold) findViewById(R.id.onBtn);
        offButton = (CustomTextViewSemiBold) findViewById(R.id.offBtn);
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        unitLabel = (CustomTextViewBold) findViewById(R.id.unit);

        // The unit label follows the container's setting once, when the activity is created.
        if (container.getTemperatureUnit().equals("c")) {
            unitLabel.setText("°C");
        } else {
            unitLabel.setText("°F");
        }
    }

    /**
     * Shown when the status cannot be parsed or comes back empty; it hides the controls and the
     * synchronizing text.
     */
    public void showOffline() {
        offlineLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        synchronizingView.setVisibility(View.GONE);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Fills the screen from a device status: the mode list and current mode, the set-point range,
     * and the on/off state. A JSON error in the mode list skips only the spinner setup; the range
     * and power state are still applied.
     */
    public void applyStatus(WaterHeaterStatus status) {

        try {
            offlineLayout.setVisibility(View.GONE);
            synchronizingView.setVisibility(View.GONE);

            //Modes spinner
            if (status.getModes_allowed() != null) {
                spinnerLayout.setVisibility(View.VISIBLE);

                // The allowed modes arrive as a JSON array string, and each reading rebuilds the
                // list and the adapter from it.
                JSONArray modesObject = new JSONArray(status.getModes_allowed());
                modes = new ArrayList<String>();

                for (int i = 0; i < modesObject.length(); i++) {
                    modes.add(modesObject.getString(i));
                }

                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, android.R.layout.simple_dropdown_item_1line, modes);
                modeSpinner.setAdapter(adapter);
                String modeStr = status.getMode();
                if (modeStr != null) {
                    for (int i = 0; i < modes.size(); i++) {
                        if (modeStr.equalsIgnoreCase(modes.get(i))) {
                            // The current mode is matched without regard to case; if no entry
                            // matches, the spinner keeps its default selection.
                            modeSpinner.setSelection(i, false);
                            break;
                        }
                    }
                }
                // The listener is attached in a posted runnable, after the selection above has
                // been made in code. Every choice sends a mode command to the single device field.
                modeSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                CommandSender.setDeviceMode(activity, null, device, modes.get(i), user.getId());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });

                    }
                });

            }

        } catch (JSONException e) {
        }
        // Raw Celsius set points, used later to clamp converted Fahrenheit values.
        absoluteMin = status.getMin_set_point().intValue();
        absoluteMax = status.getMax_set_point().intValue();

        if (temperatureUnit.equals("c")) {
            minTemp = status.getMin_set_point().intValue();
            maxTemp = status.getMax_set_point().intValue();
        } else {
            // In Fahrenheit mode the bounds the arrows use are the converted set points, so the
            // midpoint below is also in Fahrenheit.
            minTemp = DeviceType.convertCelsiusToFahrenheit(status.getMin_set_point().intValue());
            maxTemp = DeviceType.convertCelsiusToFahrenheit(status.getMax_set_point().intValue());
        }
        midTemp = (maxTemp + minTemp) / 2;

        Boolean on = status.getIsOn();
        // Replays the power state through the real click handlers so the screen updates the same
        // way as for a user tap, with sending switched off. If the state is unchanged the handler
        // does nothing, and the displayed temperature is kept.
        sendCommands = false;
        if (on) {
            onButton.performClick();

        } else {
            offButton.performClick();
        }
        sendCommands = true;
    }

    private void tintText(TextView view, int colorRID) {
        int color = ContextCompat.getColor(activity, colorRID);
        view.setTextColor(color);
    }

    /**
     * Parses the response's output object into a WaterHeaterStatus. A null result or a JSON error
     * both lead to the offline layout.
     */
    public void onStatusResponse(ResponseWrapper response) {
        JSONObject object = null;
        try {
            object = new JSONObject(response.getOutputObject().toString());
            WaterHeaterStatus status = new MyParser().getWaterHeaterStatusFromJsonObject(object);
            if (status == null) {
                showOffline();
            } else {
                applyStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showOffline();
        }
    }

    public void onStatusMessage(String json) {

    }
}
