/*
 * Builds the screen where the user picks one condition on a single smart device for a trick, and
 * turns that choice into a condition object. onCreateView reads the trick, device and edited
 * condition from the hosting TricksActivity, setLayout inflates and wires the layout for the
 * device type, and applyState, posted shortly afterwards, copies an edited condition back into
 * those views. Click, spinner and dialog handlers record the choice in shared boolean flags and
 * value strings and clear competing options, with markChanged dropping the offline option whenever
 * another option is chosen. saveCondition calls buildCondition, which reads those same fields in a
 * fixed priority order per device type, and hands the result to the activity.
 */
package unnamed;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.ui.tricks.TricksActivity;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import mobile.alfred.com.alfredmobile.custom.CustomButton.CustomButtonSemiBold;
import mobile.alfred.com.alfredmobile.util.Utils;
import java.util.ArrayList;
import mobile.alfred.com.alfredmobile.adapter.CustomNoDefaultSpinnerAdapter;
import mobile.alfred.com.alfredmobile.util.DevicesSettings;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import com.afollestad.materialdialogs.MaterialDialog;
import mobile.alfred.com.alfredmobile.custom.CircularSeekBar;

/**
 * Needs a host that is both a TricksActivity, cast in onCreateView, and a Callback, cast in
 * onAttach; a host that is only one of the two fails with ClassCastException at the matching step.
 */
public class DeviceConditionDetailFragment extends Fragment {

    /**
     * Declares no methods, so the cast in onAttach only checks the host's type; nothing in this
     * class calls through it.
     */
    public interface Callback {
    }

    /**
     * Receives the one device layout built by setLayout; attachLayoutView empties it first, so it
     * never holds two device layouts at once.
     */
    private RelativeLayout conditionContainer;
    private RelativeLayout offlineLayout;
    private RelativeLayout brightnessLayout;
    private CustomTextViewRegular deviceNameText, indoorTempLabel, extTempText, radiatorAmbientText;
    private CustomTextViewRegular ambientTemperatureText, totalDayText, currentConsumptionText;
    private CustomTextViewRegular rainLevelText, movementText, brightnessText, setPointText;
    private CustomTextViewRegular floodTempText, doorWindowTempText, outdoorTempText, outdoorLowText, secondAmbientTemperatureText;
    private CustomTextViewRegular targetRadiatorText, airMonitorTempText, humidityText, lowBatteryText, windLevelText;

    private ImageView brightnessCheck;
    private ImageView checkIcon;
    private ImageView allDayConsumptionCheck;
    private ImageView currentConsumptionCheck;

    private ImageView offlineCheck;
    private ImageView awayCheck;
    private ImageView alarmCheck;
    private ImageView ambientCheck;
    private ImageView secondAmbientCheck;
    private ImageView detectsMovementCheck;
    private ImageView sunriseCheck, sunsetCheck;
    private ImageView lockCheck, lockLatchCheck, lockTimerCheck;
    private ImageView thermoCheck, airLowBatteryCheck, groundFloorCheck;
    private ImageView airPowerSourceCheck, airQualityCheck, batteryAlertCheck;
    private ImageView openClosedCheck, humidityCheck, laserDoorCheck;
    private ImageView extTempCheck, extBatteryCheck, sensorTempCheck;
    private ImageView smokeCheck, coCheck, co2Check, diagnosisCheck;
    private ImageView doorWindowTempCheck, doorWindowAlarmCheck;
    private ImageView floodTempCheck, floodBatteryCheck;
    private ImageView airMonitorTempCheck, radiatorAmbientCheck, coolCheck;

    private Spinner brightnessSpinner;
    private Spinner switchOnOffSpinner;
    private Spinner plugOnOffSpinner;
    private Spinner lockStateSpinner;
    private Spinner blindSpinner;
    private Spinner garageDoorSpinner;
    private Spinner waterValveSpinner;
    private Spinner waterHeaterSpinner;
    private Spinner acPowerSpinner;
    private Spinner acModeSpinner;
    private Spinner co2Spinner;
    private Spinner smokeSpinner;
    private Spinner batterySpinner;
    private Spinner homeAlarmSpinner;
    private Spinner armedSpinner;
    private Spinner doorOpenSpinner;

    private AdapterView.OnItemSelectedListener brightnessSelectedListener;
    private AdapterView.OnItemSelectedListener blindSelectedListener;
    private AdapterView.OnItemSelectedListener garageDoorSelectedListener;
    private AdapterView.OnItemSelectedListener waterValveSelectedListener;
    private AdapterView.OnItemSelectedListener co2SelectedListener;
    private AdapterView.OnItemSelectedListener smokeSelectedListener;
    private AdapterView.OnItemSelectedListener doorOpenSelectedListener;

    /**
     * Set from the host in onAttach and cleared in onDetach, so the fragment holds no reference to
     * the host while detached.
     */
    private Callback listener;
    /**
     * Assigned in onCreateView from getActivity; every handler reads rightButton, trick,
     * selectedCondition and appContainer through it, so any code run before onCreateView that used
     * this field would hit null.
     */
    private TricksActivity activity;
    /**
     * Snapshot of activity.trick taken when the view is created; newCondition reads its id for
     * every condition it builds.
     */
    private Trick editedTrick;
    /**
     * The device being configured; its type string picks the layout in setLayout and the branch in
     * applyState, showConditionDialog and buildCondition, so all four must agree on the same type
     * strings.
     */
    private SmartDevice device;
    /**
     * Read from the container after setLayout in onCreateView; newCondition stamps it on each
     * condition it creates.
     */
    private String homeId;
    /**
     * Source of the temperature unit: most methods treat "c" as Celsius and any other value as
     * Fahrenheit, while setupPickerRange tests for "f" instead.
     */
    private Container container;
    private String accessoryName;
    private String conditionValue;
    private String brightnessValue;
    /**
     * Operator for the rain gauge condition, written by showRainDialog and restored by
     * applyState's rain branch; showRainDialog has a local picker with the same name, which is why
     * it writes this field through the qualified this.
     */
    private String aboveBelow = "below";
    private String windValue;
    private String rainValue;
    private String brightnessDirection;
    private String totalDayValue;
    private String wattValue;
    private String windComparison = "below";
    private String rainComparison = "below";
    private String rainThreshold = "10";
    private String motionThreshold = "10";
    private String ambientComparison = "below";
    private String ambientThreshold = "10";
    private String indoorComparison = "below";
    private String doorTempComparison = "below";
    private String extTempComparison = "below";
    private String extTempThreshold = "10";
    private String indoorThreshold = "10";
    private String humidityDirection = "below";
    private String humidityValue = "0";
    private String airMonitorComparison = "below";
    private String tempSensorComparison = "below";
    private String tempSensorThreshold = "10";
    private String airMonitorThreshold = "10";
    private String floodComparison = "below";
    private String floodTempComparison = "below";
    private String floodTempThreshold = "10";
    private String outdoorLowComparison = "below";
    private String outdoorLowThreshold = "10";
    private String secondAmbientComparison = "below";
    private String secondAmbientThreshold = "10";
    private String radiatorTargetThreshold = "10";
    private String radiatorTargetComparison = "below";
    private String radiatorAmbientComparison = "below";
    private String radiatorAmbientThreshold = "10";
    private String setPointComparison = "below";
    private String setPointThreshold = "10";

    /**
     * Thermostat options: awayMode maps to mode equals away and autoMode to isOn equals false in
     * buildCondition; the thermostat handlers keep at most one of these and levelSelected set.
     */
    private boolean awayMode, autoMode;
    private boolean alarmChecked;
    private boolean cameraMovementEnabled;
    private boolean currentConsumptionSelected;
    private boolean allDaySelected;
    private boolean sunriseSelected, sunsetSelected;
    private boolean lockSensorSelected, lockLatchSelected, lockTimerSelected;
    private boolean thermoSensorSelected;
    private boolean airLowBatterySelected;
    private boolean groundFloorSelected;
    private boolean airPowerSourceSelected;
    private boolean airQualitySelected;
    private boolean batteryAlertSelected;
    private boolean openClosedSelected;
    private boolean humiditySelected;
    private boolean airBatteryEnabled;
    private boolean laserDoorSelected;
    private boolean extTempEnabled;
    private boolean ambientBelow;
    private boolean sensorTempSelected;
    private boolean smokeSelected, coSelected, co2Selected;
    private boolean diagnosisEnabled;
    private boolean co2Enabled;
    private boolean ambientRadiatorVisible;
    private boolean detectsMovementSelected;
    private boolean brightnessEnabled;
    private boolean doorAlarmEnabled;
    private boolean extBatteryEnabled = false;
    private boolean doorTempEnabled = false;
    private boolean airMonitorTempVisible = false;

    private boolean acAmbientEnabled = false;
    private boolean acTargetEnabled = false;

    private double wattAmount;
    private double dayAmount;
    private double rainAmount;
    private double windAmount;

    private View rootView;

    private String logTag = "TricksDeviceConditionDetailFragment";
    /**
     * Null when the user is adding a new condition. When set, onCreateView schedules applyState to
     * restore it and newCondition copies its id into each built condition.
     */
    private TrickCondition2 editedCondition;
    /**
     * Shared by every device layout. Each offline row toggles it, markChanged clears it, and
     * buildCondition checks it before anything else in every device branch, so a set offline flag
     * wins over any other flag left behind.
     */
    private boolean offlineSelected = false;

    private static final String COMPARISON_BELOW = "below";

    private ImageView rainCheck;
    private boolean rainSelected;
    private boolean rainGaugeBatterySelected;
    private ImageView rainGaugeBatteryCheck;
    private CustomTextViewRegular motionSensorTempText;
    private boolean motionSensorTempSelected;
    private ImageView motionSensorTempCheck;
    private boolean motionSensorMotionSelected;
    private ImageView motionSensorMotionCheck;
    private ImageView motionSensorBatteryCheck;
    private boolean motionSensorBatterySelected;
    private ImageView presenceCheck;
    private boolean presenceSelected;
    private ImageView currentUsageCheck;
    private ImageView dayConsumptionCheck;
    private CustomTextViewRegular currentUsageText;
    private CustomTextViewRegular dayConsumptionText;
    private boolean currentUsageSelected;
    private boolean dayConsumptionSelected;
    private String dayConsumptionValue;
    private String currentUsageValue;
    private CustomTextViewRegular thermostatAmbientText;
    private ImageView thermostatOffCheck;
    private ImageView thermostatAmbientCheck;
    private Spinner switchSpinner;
    private Spinner lockSpinner;
    private Spinner plugSpinner;
    private Spinner lightSpinner;
    private String brightnessComparison;
    private boolean brightnessSelected;
    private boolean doorWindowBatterySelected;
    private ImageView doorWindowBatteryCheck;
    private boolean doorWindowTempSelected;
    private Spinner openSpinner;
    private boolean doorWindowAlarmSelected;
    private ImageView thermostatAwayCheck;
    private boolean thermostatAmbientSelected;
    private boolean thermostatAwaySelected;
    private boolean thermostatOffSelected;
    private boolean diagnosisSelected;
    private Spinner securityLevelSpinner;
    private Spinner batteryStateSpinner;
    private Spinner smokeStateSpinner;
    private Spinner co2StateSpinner;
    private CustomTextViewRegular smokeAlarmTempText;
    private ImageView smokeAlarmTempCheck;
    private boolean smokeAlarmTempSelected;
    private ImageView onlineCheck;
    private ImageView tempSensorBatteryCheck;
    private boolean tempSensorBatterySelected;
    private CustomTextViewRegular floodSensorTempText;
    private ImageView floodSensorTempCheck;
    private boolean floodSensorBatterySelected;
    private boolean floodSensorAlarmSelected;
    private ImageView floodSensorAlarmCheck;
    private ImageView floodSensorBatteryCheck;
    private boolean floodSensorTempSelected;
    private ImageView acAmbientCheck;
    private ImageView acTargetCheck;
    private CustomTextViewRegular acAmbientText;
    private CustomTextViewRegular acTargetText;
    private ImageView outdoorTempCheck;
    private ImageView noiseCheck;
    private boolean outdoorTempSelected;
    private boolean noiseSelected;
    private boolean airMonitorBatterySelected;
    private boolean airMonitorTempSelected;
    private ImageView airMonitorBatteryCheck;
    private CustomTextViewRegular tempSensorTempText;
    private ImageView tempSensorTempCheck;
    private ImageView radiatorTargetCheck;
    private boolean radiatorAmbientSelected;
    private CustomTextViewRegular radiatorTargetText;
    private boolean radiatorTargetSelected;
    private ImageView setPointCheck;
    private Spinner blindsSpinner;
    private ImageView movementCheck;
    private boolean movementSelected;
    private CustomTextViewRegular windSpeedText;
    private ImageView windCheck;
    private ImageView windGaugeBatteryCheck;
    private boolean windGaugeBatterySelected;
    private boolean windSelected;
    private CustomTextViewRegular rainText;
    private boolean onlineSelected = false;
    private String motionSensorTempComparison = COMPARISON_BELOW;
    private String motionSensorTempValue = "10";
    private String smokeAlarmTempComparison = COMPARISON_BELOW;
    private String smokeAlarmTempValue = "10";
    private String currentUsageComparison = COMPARISON_BELOW;
    private String dayConsumptionComparison = COMPARISON_BELOW;
    private String doorWindowTempComparison = COMPARISON_BELOW;
    private String doorWindowTempValue = "10";
    private String outdoorTempValue = "10";
    private String humidityComparison = COMPARISON_BELOW;
    private String outdoorTempComparison = COMPARISON_BELOW;
    private String airMonitorTempComparison = COMPARISON_BELOW;
    private String airMonitorTempValue = "10";
    private boolean extBatterySelected = false;
    private String tempSensorTempValue = "10";
    private String tempSensorTempComparison = COMPARISON_BELOW;
    private boolean tempSensorTempSelected = false;
    private String floodSensorTempComparison = COMPARISON_BELOW;
    private String floodSensorTempValue = "10";
    private String acTargetValue = "10";
    private String acAmbientValue = "10";
    private boolean acAmbientSelected = false;
    private boolean acTargetSelected = false;
    private String radiatorTargetValue = "10";
    private String radiatorAmbientValue = "10";
    private String setPointValue = "10";
    private boolean setPointSelected = false;

    private ImageView spuntaRainLevel;
    private boolean rainLevelSelected;
    private boolean rainLowBatterySelected;
    private ImageView lowBattery;
    private CustomTextViewRegular statusTextAlarm;
    /**
     * Kept in a field so handlers can detach the armed spinner's listener, reset the spinner, and
     * attach the same listener again in a posted runnable.
     */
    private AdapterView.OnItemSelectedListener primarySpinnerListener;
    private AdapterView.OnItemSelectedListener openClosedListener;
    private CustomTextViewRegular ambientRadiatorText;
    private ImageView spuntaTarget;
    private ImageView spuntaAmbient;
    private boolean ambientRadiatorSelected;
    private boolean targetRadiatorSelected;
    private Trick trick;
    private TrickCondition trickCondition;
    private String conditionKey;
    private ImageView spuntaWindLevel;
    private ImageView spuntaLowBatteryWind;
    private boolean windLowBatterySelected;
    private boolean windLevelSelected;
    /**
     * Operator for the wind gauge condition, written by showWindDialog and restored by
     * applyState's wind_strength branch.
     */
    private String comparison = "below";

    private static final String PARAMETER_BELOW_TRUE = "below";
    private static final String PARAMETER_ABOVE_TRUE = "above";
    private static final String PARAMETER_TEMPERATURE = "temperature";
    private static final String PARAMETER_WATT = "watt";
    private static final String PARAMETER_TOTAL_DAY = "total_day";
    private boolean targetTemperatureSelected = false;
    private ImageView targetCheck;
    private boolean indoorTemperatureSelected;
    private ImageView indoorTemperatureCheck;
    private ImageView lowBatteryCheck;
    private boolean lowBatterySelected;
    private CustomTextViewRegular indoorTemperatureText;
    private ImageView brightnessCheckOld;
    private CustomTextViewRegular philipsTextView;

    private CustomTextViewRegular headerText;

    private ImageView deviceImage;
    private boolean floodBatteryEnabled;
    private boolean floodTempEnabled;
    private ImageView floodBatteryIcon;
    private ImageView floodTempIcon;
    private ImageView doorWindowTempIcon;
    private boolean doorBatteryEnabled;

    private ImageView doorWindowAlarmIcon;
    private ImageView doorWindowBatteryIcon;

    /**
     * Air conditioner spinner listeners, kept in fields because each one detaches, resets and
     * reattaches the other spinner, and resetAmbientTarget does the same for both.
     */
    private AdapterView.OnItemSelectedListener onOffListener;
    private AdapterView.OnItemSelectedListener modeListener;
  private String conditionName;
  private String conditionType;

  // region Air Quality --------------------------------------------------
  private ImageView airMonitorTempIcon;
  private ImageView extBatteryIcon;
  private ImageView humidityIcon;
  private ImageView outdoorTempIcon;
  private ImageView noiseIcon;
  private ImageView co2Icon;
  private boolean noiseEnabled;
  // endregion

  // region Temperature Sensor attributes ------------------------------
  private CustomTextViewRegular sensorTempText;
  private ImageView sensorTempIcon;
  private ImageView sensorLowBatteryCheck;
  private boolean sensorLowBatterySelected;

  private CustomTextViewRegular ambientTempText;
  private CustomTextViewRegular targetTempText;
  private ImageView ambientTempCheck;
  private ImageView targetTempCheck;
  private boolean ambientTempSelected;
  private boolean targetTempSelected;

  // region Power usage --------------------------------------------------
  private String wattComparison = "below"; // above or below;
  private String totalDayComparison = "below";
    private CustomTextViewRegular motionTempText, tempSensorText, indoorTempText;
    private ImageView motionTempIcon, tempSensorIcon, indoorTempIcon, radiatorTargetIcon;
    private boolean motionTempSelected, indoorTempSelected, floodTempSelected;
    /**
     * Threshold strings for the temperature options of several device types. The update methods
     * store Celsius numbers here, and the "10" defaults are what buildCondition sends if a flag is
     * set without a dialog having written the value.
     */
    private String doorTempValue = "10", extTempValue = "10", tempSensorValue = "10", floodTempValue = "10", indoorTempValue = "10", airMonitorDirection="below", airMonitorValue="10", motionValue= "10";
    private String motionDirection = "below", doorTempDirection = "below", extTempDirection = "below", tempSensorDirection = "below", floodTempDirection = "below", radiatorTargetDirection = "below", setPointDirection = "below", indoorDirection = "below";
	private ImageView panicModeCheck;
	private ImageView outdoorLowCheck;
	private ImageView statusIcon;
	private ImageView ambientCheck2;
	private String outdoorLowDirection = "below";
	/**
	 * Holds the air conditioner target threshold in Celsius, written by setAcTargetTemperature,
	 * restored by applyState's target branch and read by buildCondition's target branch.
	 */
	private String outdoorLowValue = "10";
	/**
	 * Operator for the air conditioner ambient condition, written by setAcAmbientTemperature and
	 * read by buildCondition's ambient branch.
	 */
	private String ambientOperatorAC = "below";
	private String ambientValue2 = "10";
	private CustomTextViewRegular ambientTemperatureText2;
	private CustomTextViewRegular labelText;
	private String ambientDirection = "below";
	private String ambientRadiatorValue = "10";
	private CustomTextViewRegular valueText;
	private AdapterView.OnItemSelectedListener brightnessListener;
	/**
	 * Kept so the panic mode handler can detach it while it resets the home alarm spinner and
	 * reattach it in a posted runnable.
	 */
	private AdapterView.OnItemSelectedListener securityListener;

    private Callback callback;

    private boolean stateChanged;
    private boolean viewsInitialized;
    private CustomTextViewRegular conditionLabel;

    //condizioni per il geeny
    private ImageView indoorTempCheck;

    private CustomTextViewRegular ambientDefaultText;
    /**
     * True when the thermostat temperature level option is chosen; buildCondition reads it only
     * after awayMode and autoMode are both false.
     */
    private boolean levelSelected;
    /**
     * Set by setupTemperatureBar to 0.5 for Celsius and 1 otherwise; together with minTemperature
     * it turns seek bar progress into degrees.
     */
    private double temperatureStep;
    private double minTemperature;
    /**
     * Degrees in the user's unit computed from the seek bar, rewritten on every progress change
     * and when the dialog opens; the confirm handler converts it to Celsius before storing it in
     * ambientValue.
     */
    private double selectedTemperature;
    private ImageView offCheck;
    private ImageView coolIcon;
    /**
     * Thermostat ambient threshold in Celsius, written by the seek bar dialog or applyState and
     * read by buildCondition's level branch.
     */
    private String ambientValue = "10";
    private String motionTempDirection = "below";
    private String smokeTempDirection = "below";
    private String wattDirection = "below";
    private String totalDayDirection = "below";
    private String indoorValueC = "10";
    private String acTargetDirection = "below";
    private boolean setPointEnabled = false;
    private double maxTemperature;
    private boolean radiatorTargetEnabled;
    private boolean rainBatteryEnabled;
    private boolean rainEnabled;
    private boolean windBatteryEnabled;
    private boolean windEnabled;
    private boolean tempSensorBatteryEnabled;
    private boolean motionActiveEnabled;
    private boolean motionBatteryEnabled;
    private boolean motionTempEnabled;
    private boolean humidityEnabled;
    private boolean thermostatAmbientEnabled;
    private boolean smokeTempEnabled;
    private ImageView icon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a bundle accessoryName and conditionValue stay null, and
        // with one the "param1" and "param2" keys fill them, null when a key is missing.
        if (getArguments() != null) {
            accessoryName = getArguments().getString("param1");
            conditionValue = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_selected_device_if, container, false);
        deviceNameText = (CustomTextViewRegular) view.findViewById(R.id.nameDevice);
        conditionContainer = (RelativeLayout) view.findViewById(R.id.detailLayout);

        // Throws ClassCastException if the host is not a TricksActivity. The trick, device,
        // condition and container read next come from that activity and must already be set when
        // this fragment is created.
        activity = (TricksActivity)getActivity();
        editedTrick = activity.trick;
        device = activity.currentDevice;
        editedCondition = activity.selectedCondition;
        this.container = activity.appContainer;
        // A null current device throws NullPointerException here, before any layout is built.
        deviceNameText.setText(device.getName());
        // Runs before homeId is read; setLayout does not use homeId, only newCondition does, and
        // that runs later when the condition is saved.
        setLayout();
        homeId  = this.container.getCurrentHomeId();
        // Only the edit path restores state and changes the title; a new condition keeps the
        // defaults that setLayout left in the views.
        if (editedCondition  !=  null) {
            // A Handler created without arguments uses the looper of the calling thread, and
            // onCreateView runs on the main thread, so applyState also runs on the main thread
            // where it may touch views.
            Handler handler =  new Handler();
            // applyState is deferred by a fixed 20 ms instead of being called here, so it runs
            // after onCreateView has returned and after the listeners and posted default
            // selections from setLayout have been queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyState();
                    // For a template whose condition has no home id yet, the save button is shown
                    // at once; otherwise it appears only after the user touches an option.
                    if ((activity.isTemplate) && (activity.selectedCondition.getHomeId() == null)) {
                        activity.rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 20);
            // The title changes immediately, while the restored selections appear only when the
            // delayed runnable runs.
            activity.titleView.setText(getResources().getString(R.string.edit_condition));
        }
        return  view;
    }

    /**
     * Turns a stored operator into its localized word: "below" in any letter case gives the below
     * string, and any other value, including "above" or "equals", gives the above string. A null
     * operator throws NullPointerException.
     */
    private String comparisonLabel (String comp)
    {
        Resources res = activity.getResources();
        String above = res.getString(R.string.above);

        if (comp.equalsIgnoreCase("below")) { return res.getString(R.string.below); }
        else {
            return above;
        }
    }


    // Restores the selection state of the views from the condition being edited
    public void applyState() {
        // editedCondition, device, container and the view fields must be set before this runs. A
        // null on the path taken throws NullPointerException. Only the views of the matched
        // attribute are touched.
        TrickCondition condition = editedCondition.getDeviceCondition();
        // Logs the whole condition at error level through the app's Log wrapper on every call.
        Log.e("uiToSet", "" + condition);
        // A null parameter makes the string switch throw NullPointerException before any view is
        // touched.
        String attribute = condition.getParameter();
        switch (attribute) {
            // The camera row is restored from the parameter alone; the stored value is not read.
            case "movement":
                cameraMovementEnabled = true;
                checkIcon.setVisibility(View.VISIBLE);
                return;
            case "status":
                // The indexes follow the order of the three entries built in setupBlindViews:
                // open, partially open, closed. An unknown value leaves the spinner as it was.
                switch (condition.getValue()) {
                    case "open":
                        blindSpinner.setSelection(0);
                        return;
                    case "partially_open":
                        blindSpinner.setSelection(1);
                        return;
                    case "closed":
                        blindSpinner.setSelection(2);
                        return;
                    default:
                        return;
                }
            case "rain":
                {
                    rainLevelSelected = true;
                    spuntaRainLevel.setVisibility(View.VISIBLE);
                    // Integer.parseInt accepts whole numbers only, so a value such as "2.5" throws
                    // NumberFormatException and ends applyState. Example: operator "above", value
                    // "5" shows the rain level string, the above word and "5 mm/h", and sets
                    // aboveBelow to "above" and rainValue to "5".
                    int rainLevel = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getOperator());
                    rainLevelText.setText(getString(mobile.alfred.com.alfredmobile.R.string.rain_level) + " " + label + " "
                            + rainLevel + " mm/h");
                    // Restoring the operator and value as well as the label lets buildCondition
                    // rebuild the same condition when the user saves without changing anything.
                    aboveBelow = condition.getOperator();
                    rainValue = String.valueOf(condition.getValue());
                    return;
                }
            case "wind_strength":
                {
                    windLevelSelected = true;
                    spuntaWindLevel.setVisibility(View.VISIBLE);
                    // Same whole-number rule as the rain branch: showWindDialog stores picker
                    // integers from 1 to 100, which parse, while a decimal stored value would
                    // throw.
                    int windSpeed = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getOperator());
                    windLevelText.setText(getString(mobile.alfred.com.alfredmobile.R.string.current_wind_speed) + " "
                            + label + " " + windSpeed + " km/h");
                    // The wind operator lives in the field named comparison, which is what
                    // buildCondition's wind gauge branch reads.
                    comparison = condition.getOperator();
                    windValue = String.valueOf(condition.getValue());
                    return;
                }
            // Any isOnline condition restores the offline option regardless of its value;
            // offlineCondition always writes isOnline equals false.
            case "isOnline":
                offlineSelected = true;
                offlineCheck.setVisibility(View.VISIBLE);
                return;
            case "watt":
                {
                    currentConsumptionSelected = true;
                    currentConsumptionCheck.setVisibility(View.VISIBLE);
                    // showUsageDialog stores multiples of 50 such as "350", which parse here; the
                    // label is rebuilt from the parsed number with a " W" suffix.
                    int watts = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getOperator());
                    currentConsumptionText.setText(getString(mobile.alfred.com.alfredmobile.R.string.current_usage) + " "
                            + label + " " + watts + " W");
                    wattComparison = condition.getOperator();
                    wattValue = String.valueOf(condition.getValue());
                    return;
                }
            // Restores the daily consumption option; totalDayComparison and totalDayValue feed
            // buildCondition's total_day branch.
            case "total_day":
                {
                    allDaySelected = true;
                    allDayConsumptionCheck.setVisibility(View.VISIBLE);
                    int watts = Integer.parseInt(condition.getValue());
                    String label = comparisonLabel(condition.getOperator());
                    totalDayText.setText(getString(mobile.alfred.com.alfredmobile.R.string.all_day_consumptions)
                            + " " + label + " " + watts + " W");
                    totalDayComparison = condition.getOperator();
                    totalDayValue = String.valueOf(condition.getValue());
                    return;
                }
            case "isAlarm":
                // Only flood sensors and door window sensors have an alarm row; any other device
                // type restores nothing for isAlarm.
                switch (device.getType()) {
                    case "Flood Sensor":
                        alarmChecked = true;
                        alarmCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Door Window Sensor":
                        doorAlarmEnabled = true;
                        doorWindowAlarmIcon.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "ext_temperature":
                {
                    String label = comparisonLabel(condition.getOperator());
                    // The stored value is in Celsius. With Celsius selected it is shown as is, for
                    // example "20" shows "20°"; otherwise it passes through
                    // convertCelsiusToFahrenheit first.
                    if (container.getTemperatureUnit().equals("c")) {
                        outdoorTempText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.outdoor_temperature) + " " + label
                                + " " + condition.getValue() + "\u00b0");
                    } else {
                        outdoorTempText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.outdoor_temperature) + " " + label
                                + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                + "\u00b0");
                    }
                    extTempEnabled = true;
                    outdoorTempIcon.setVisibility(View.VISIBLE);
                    // Copies the value and operator back so that saving without changes rebuilds
                    // the same ext_temperature condition.
                    extTempValue = condition.getValue();
                    extTempDirection = condition.getOperator();
                    return;
                }
            case "humidity":
                {
                    String label = comparisonLabel(condition.getOperator());
                    // Humidity is a plain percentage, shown as stored with a "%" suffix and no
                    // unit conversion.
                    humidityText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.humidity__)
                            + " " + label + " " + condition.getValue() + "%");
                    humiditySelected = true;
                    humidityIcon.setVisibility(View.VISIBLE);
                    humidityValue = condition.getValue();
                    humidityDirection = condition.getOperator();
                    return;
                }
            case "set_point":
                {
                    // Restores the water heater set point into the same flag, check and text that
                    // updateTargetTemperature writes, which buildCondition's set_point branch
                    // reads.
                    targetTemperatureSelected = true;
                    setPointValue = condition.getValue();
                    targetCheck.setVisibility(View.VISIBLE);
                    String label = comparisonLabel(condition.getOperator());
                    setPointDirection = condition.getOperator();
                    if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                        setPointText.setText(getResources()
                                .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                + " " + condition.getValue() + "\u00b0");
                        // Returning here keeps the Fahrenheit line below from overwriting the
                        // Celsius label.
                        return;
                    }
                    setPointText.setText(getResources()
                            .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label + " "
                            + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                            + "\u00b0");
                    return;
                }
            case "temperature":
                {
                    String label = comparisonLabel(condition.getOperator());
                    // The temperature parameter is shared by several device types, so the device
                    // type picks which text view, flag and value fields to fill; these are the
                    // same fields the matching update method writes and buildCondition reads.
                    switch (device.getType()) {
                        // Smoke alarm temperature uses the indoorTemp fields, which buildCondition
                        // checks before the three smoke alarm spinners.
                        case "Smoke Alarm":
                            indoorTempValue = condition.getValue();
                            indoorDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                indoorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                indoorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            indoorTempSelected = true;
                            indoorTempCheck.setVisibility(View.VISIBLE);
                            return;
                        // Door window temperature uses the doorTemp fields and doorTempEnabled,
                        // the first flag buildCondition checks for this type.
                        case "Door Window Sensor":
                            doorTempValue = condition.getValue();
                            doorTempDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                doorWindowTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                doorWindowTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            doorTempEnabled = true;
                            doorWindowTempIcon.setVisibility(View.VISIBLE);
                            return;
                        // Air monitor indoor temperature is kept in airMonitorValue and
                        // airMonitorDirection, read by buildCondition only after the outdoor,
                        // humidity and battery options.
                        case "Air Monitor":
                            airMonitorValue = condition.getValue();
                            airMonitorDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                airMonitorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                airMonitorTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            airMonitorTempVisible = true;
                            airMonitorTempIcon.setVisibility(View.VISIBLE);
                            return;
                        // Temperature sensor values go to tempSensorValue and tempSensorDirection
                        // with sensorTempSelected as the flag.
                        case "Temperature Sensor":
                            tempSensorValue = condition.getValue();
                            tempSensorDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                tempSensorText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                tempSensorText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            sensorTempSelected = true;
                            sensorTempIcon.setVisibility(View.VISIBLE);
                            return;
                        // Flood sensor temperature uses floodTempEnabled, which buildCondition
                        // checks before battery and alarm.
                        case "Flood Sensor":
                            floodTempValue = condition.getValue();
                            floodTempDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                floodTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                floodTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            floodTempEnabled = true;
                            floodTempIcon.setVisibility(View.VISIBLE);
                            return;
                        // Motion sensor temperature is restored into motionValue and
                        // indoorTemperatureSelected, the pair buildCondition's motion sensor
                        // branch reads first.
                        case "Motion Sensor":
                            motionValue = condition.getValue();
                            motionDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equals("c")) {
                                motionTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " " + condition.getValue() + "\u00b0");
                            } else {
                                motionTempText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature) + " "
                                        + label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            indoorTemperatureSelected = true;
                            indoorTemperatureCheck.setVisibility(View.VISIBLE);
                            return;
                        default:
                            return;
                    }
                }
            // The co2 and noise options have no user-chosen threshold; buildCondition writes fixed
            // values, so only the flag and check are restored.
            case "co2":
                co2Enabled = true;
                co2Icon.setVisibility(View.VISIBLE);
                return;
            case "noise":
                noiseEnabled = true;
                noiseIcon.setVisibility(View.VISIBLE);
                return;
            // This switch uses the type stored in the condition, not the current device's type,
            // unlike most other branches of applyState.
            case "state":
                switch (condition.getType()) {
                    case "Lock":
                        // Index 0 is locked and 1 is unlocked, the order of
                        // setupLockStateSpinner's list; any other value leaves the spinner
                        // unchanged.
                        if (condition.getValue().equals("locked")) {
                            lockStateSpinner.setSelection(0);
                            return;
                        }
                        if (condition.getValue().equals("unlocked")) {
                            lockStateSpinner.setSelection(1);
                        }
                        return;
                    case "Garage Door":
                        // Any value other than "open" selects index 1, the closed entry.
                        if (condition.getValue().equals("open")) {
                            garageDoorSpinner.setSelection(0);
                            return;
                        }
                        garageDoorSpinner.setSelection(1);
                        return;
                    case "Water Valve":
                        if (condition.getValue().equals("open")) {
                            waterValveSpinner.setSelection(0);
                            return;
                        }
                        waterValveSpinner.setSelection(1);
                        return;
                    case "Presence Sensor":
                        // Only the value "present" restores the presence option; other values
                        // leave it cleared.
                        if (condition.getValue().equals("present")) {
                            detectsMovementSelected = true;
                            detectsMovementCheck.setVisibility(View.VISIBLE);
                        }
                        return;
                    // Any state value restores the motion option, since buildCondition only ever
                    // writes "active" for it.
                    case "Motion Sensor":
                        movementSelected = true;
                        movementCheck.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "brightness":
                {
                    // Brightness is restored only for lights, the one type whose layout binds
                    // brightnessCheck and brightnessText.
                    if (!device.getType().equals("Light")) {
                        return;
                    }
                    brightnessEnabled = true;
                    brightnessCheck.setVisibility(View.VISIBLE);
                    String label = comparisonLabel(condition.getOperator());
                    brightnessDirection = condition.getOperator();
                    brightnessValue = condition.getValue();
                    brightnessText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.brightness_is)
                            + " " + label + " " + condition.getValue() + "%");
                    return;
                }
            case "isOn":
                // The index used for each type follows that layout's list: On first and Off
                // second, except the air conditioner, whose list starts with a none entry.
                switch (device.getType()) {
                    case "Plug":
                        if (condition.getValue().equals("true")) {
                            plugOnOffSpinner.setSelection(0);
                            return;
                        }
                        plugOnOffSpinner.setSelection(1);
                        return;
                    case "Thermostat":
                        // For a thermostat isOn restores the off option whatever the value,
                        // matching buildCondition, which writes isOn equals false for it.
                        resetLevelTemperature();
                        levelSelected = false;
                        autoMode = true;
                        awayMode = false;
                        awayCheck.setVisibility(View.INVISIBLE);
                        coolIcon.setVisibility(View.INVISIBLE);
                        offCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Switch":
                        if (condition.getValue().equals("true")) {
                            switchOnOffSpinner.setSelection(0);
                            return;
                        }
                        switchOnOffSpinner.setSelection(1);
                        return;
                    case "Light":
                        if (condition.getValue().equals("true")) {
                            brightnessSpinner.setSelection(0);
                            return;
                        }
                        brightnessSpinner.setSelection(1);
                        return;
                    case "Air Conditioner":
                        if (condition.getValue().equals("true")) {
                            // Index 1 is On and index 2 is Off because index 0 of the air
                            // conditioner power list is the none entry.
                            acPowerSpinner.setSelection(1);
                            return;
                        }
                        acPowerSpinner.setSelection(2);
                        return;
                    case "Water Heater":
                        if (condition.getValue().equals("true")) {
                            waterHeaterSpinner.setSelection(0);
                            return;
                        }
                        waterHeaterSpinner.setSelection(1);
                        return;
                    default:
                        return;
                }
            case "smoke_state":
                // The smoke list is none, Ok, warning, emergency, so ok is index 1 and an unknown
                // value falls back to index 0.
                switch (condition.getValue()) {
                    case "ok":
                        smokeSpinner.setSelection(1);
                        return;
                    case "warning":
                        smokeSpinner.setSelection(2);
                        return;
                    case "emergency":
                        // This provider has no separate warning level
                        if (device.getBrand().equalsIgnoreCase("Geeny")) {
                            smokeSpinner.setSelection(2);
                            return;
                        }
                        // With the full four-entry list, emergency sits at index 3.
                        smokeSpinner.setSelection(3);
                        return;
                    default:
                        smokeSpinner.setSelection(0);
                        return;
                }
            case "co2_state":
                // The co2 list always has all four entries, so the indexes do not depend on the
                // brand.
                switch (condition.getValue()) {
                    case "ok":
                        co2Spinner.setSelection(1);
                        return;
                    case "warning":
                        co2Spinner.setSelection(2);
                        return;
                    case "emergency":
                        co2Spinner.setSelection(3);
                        return;
                    default:
                        co2Spinner.setSelection(0);
                        return;
                }
            case "ext_battery_level":
                extBatteryEnabled = true;
                extBatteryIcon.setVisibility(View.VISIBLE);
                return;
            case "battery_level":
                // Battery level is restored by device type; for air monitors the product string
                // then picks the rain gauge, wind gauge or station flag, the same split setLayout
                // uses. Types not listed restore nothing.
                switch (device.getType()) {
                    case "Door Window Sensor":
                        doorBatteryEnabled = true;
                        doorWindowBatteryIcon.setVisibility(View.VISIBLE);
                        return;
                    case "Air Monitor":
                        switch (device.getProduct()) {
                            case "NetatmoRainGauge":
                                rainLowBatterySelected = true;
                                lowBattery.setVisibility(View.VISIBLE);
                                return;
                            case "NetatmoWindGauge":
                                windLowBatterySelected = true;
                                spuntaLowBatteryWind.setVisibility(View.VISIBLE);
                                return;
                            default:
                                airBatteryEnabled = true;
                                airLowBatteryCheck.setVisibility(View.VISIBLE);
                                return;
                        }
                    case "Temperature Sensor":
                        sensorLowBatterySelected = true;
                        sensorLowBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    case "Flood Sensor":
                        floodBatteryEnabled = true;
                        floodBatteryIcon.setVisibility(View.VISIBLE);
                        return;
                    case "Motion Sensor":
                        lowBatterySelected = true;
                        lowBatteryCheck.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            case "battery_state":
                // The battery list is none, Ok, low; the stored "replace" maps to the low entry at
                // index 2, the inverse of buildCondition's low to replace mapping.
                switch (condition.getValue()) {
                    case "replace":
                        batterySpinner.setSelection(2);
                        return;
                    case "ok":
                        batterySpinner.setSelection(1);
                        return;
                    default:
                        batterySpinner.setSelection(0);
                        return;
                }
            // Radiator valves and air conditioners keep their target in separate fields; other
            // device types restore nothing.
            case "target":
                {
                    String label = comparisonLabel(condition.getOperator());
                    switch (device.getType()) {
                        case "Radiator Valve":
                            spuntaTarget.setVisibility(View.VISIBLE);
                            targetRadiatorSelected = true;
                            radiatorTargetValue = condition.getValue();
                            radiatorTargetDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                targetRadiatorText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " "
                                        + label + " " + radiatorTargetValue + "\u00b0");
                                return;
                            }
                            targetRadiatorText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(radiatorTargetValue))
                                    + "\u00b0");
                            return;
                        case "Air Conditioner":
                            acTargetEnabled = true;
                            targetCheck.setVisibility(View.VISIBLE);
                            // The air conditioner target goes into outdoorLowValue and is shown in
                            // outdoorLowText, the target text view bound in
                            // setupAirConditionerLayout.
                            outdoorLowValue = condition.getValue();
                            outdoorLowDirection = condition.getOperator();
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                outdoorLowText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " "
                                        + label + " " + outdoorLowValue + "\u00b0");
                                return;
                            }
                            outdoorLowText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.target_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(outdoorLowValue))
                                    + "\u00b0");
                            return;
                        default:
                            return;
                    }
                }
            // Radiator valves and air conditioners have their own ambient fields; every other type
            // takes the default branch, which writes the thermostat's ambientDefaultText.
            case "ambient":
                {
                    String label = comparisonLabel(condition.getOperator());
                    switch (device.getType()) {
                        case "Radiator Valve":
                            spuntaAmbient.setVisibility(View.VISIBLE);
                            ambientRadiatorValue = condition.getValue();
                            ambientDirection = condition.getOperator();
                            ambientRadiatorSelected = true;
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                ambientTemperatureText2.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " "
                                        + label + " " + ambientRadiatorValue + "\u00b0");
                                return;
                            }
                            ambientTemperatureText2.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(ambientRadiatorValue))
                                    + "\u00b0");
                            return;
                        case "Air Conditioner":
                            ambientCheck.setVisibility(View.VISIBLE);
                            acAmbientValue = condition.getValue();
                            ambientOperatorAC = condition.getOperator();
                            acAmbientEnabled = true;
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                ambientTemperatureText.setText(getResources()
                                        .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " "
                                        + label + " " + acAmbientValue + "\u00b0");
                                return;
                            }
                            ambientTemperatureText.setText(getResources()
                                    .getString(mobile.alfred.com.alfredmobile.R.string.ambient_temperature) + " " + label
                                    + " " + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(acAmbientValue))
                                    + "\u00b0");
                            return;
                        default:
                            // Thermostat ambient temperature
                            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                ambientDefaultText.setText(label + " " + condition.getValue() + "\u00b0");
                            } else {
                                ambientDefaultText.setText(label + " "
                                        + DeviceType.convertCelsiusToFahrenheit(Double.parseDouble(condition.getValue()))
                                        + "\u00b0");
                            }
                            coolIcon.setVisibility(View.VISIBLE);
                            awayCheck.setVisibility(View.INVISIBLE);
                            offCheck.setVisibility(View.INVISIBLE);
                            levelSelected = true;
                            ambientValue = condition.getValue();
                            // ambientBelow is true only when the operator equals "below" ignoring
                            // case; "above" or any other operator makes buildCondition write
                            // above.
                            ambientBelow = condition.getOperator().equalsIgnoreCase("below");
                            autoMode = false;
                            awayMode = false;
                            return;
                    }
                }
            case "mode":
                switch (device.getType()) {
                    case "Thermostat":
                        // A thermostat restores only the away mode; any other mode value leaves
                        // the three thermostat options as setLayout left them.
                        if (!condition.getValue().equals("away")) {
                            return;
                        }
                        levelSelected = false;
                        awayMode = true;
                        autoMode = false;
                        awayCheck.setVisibility(View.VISIBLE);
                        coolIcon.setVisibility(View.INVISIBLE);
                        offCheck.setVisibility(View.INVISIBLE);
                        return;
                    case "Air Conditioner":
                        // Indexes 1 to 3 follow Fan, Cool and Eco after the none entry in the mode
                        // list; an unknown mode leaves the spinner unchanged.
                        switch (condition.getValue()) {
                            case "fan_only":
                                acModeSpinner.setSelection(1);
                                return;
                            case "cool_only":
                                acModeSpinner.setSelection(2);
                                return;
                            case "auto_eco":
                                acModeSpinner.setSelection(3);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case "security_level":
                // Only conditions stored with the Home Alarm type are restored; partial selects
                // the night mode entry at index 3.
                if (condition.getType().equalsIgnoreCase("Home Alarm")) {
                    switch (condition.getValue()) {
                        case "armed":
                            homeAlarmSpinner.setSelection(1);
                            return;
                        case "disarmed":
                            homeAlarmSpinner.setSelection(2);
                            return;
                        case "partial":
                            homeAlarmSpinner.setSelection(3);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case "isArmed":
                // The armed list is none, armed, disarmed; an unknown value selects none.
                switch (condition.getValue()) {
                    case "true":
                        armedSpinner.setSelection(1);
                        return;
                    case "false":
                        armedSpinner.setSelection(2);
                        return;
                    default:
                        armedSpinner.setSelection(0);
                        return;
                }
            case "isOpen":
                // The breaks in the inner switch leave only that switch; the return after it keeps
                // this case from reaching the diagnosis lines below.
                if (condition.getType().equals("Door Window Sensor")) {
                    switch (condition.getValue()) {
                        case "true":
                            doorOpenSpinner.setSelection(1);
                            break;
                        case "false":
                            doorOpenSpinner.setSelection(2);
                            break;
                        default:
                            doorOpenSpinner.setSelection(0);
                            break;
                    }
                }
                return;
            case "diagnosis_status":
                break;
            default:
                return;
        }
        // Reached only by cases that leave the switch with break rather than return, which is
        // diagnosis_status. A new case that uses break will mark diagnosis as well.
        diagnosisEnabled = true;
        panicModeCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host does not implement Callback; it is
        // rethrown with the host's toString in the message.
        super.onAttach(activity);
        try {
            listener = (Callback) activity;
            return;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field after detach keeps the fragment from holding the host.
        listener = null;
    }

    public void setLayout() {
        // Logs the device at debug level through the app's Log wrapper.
        Log.d("setLayout", "" + device);
        // Layouts are inflated with a null parent, so they carry no layout params of their own;
        // attachLayoutView supplies them.
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each case inflates a layout, attaches it and then binds it. Garage door, water valve,
        // plug, lock and switch share the on/off layout, and presence and motion sensors share the
        // motion layout, differing only in the setup method. A type not listed adds no view and
        // binds no fields, and buildCondition returns null for it.
        switch (device.getType()) {
            case "Home Alarm":
                rootView = layoutInflater.inflate(R.layout.layout_if_homealarm, null);
                attachLayoutView();
                setupHomeAlarmLayout(rootView, device);
                break;
            case "Smoke Alarm":
                rootView = layoutInflater.inflate(R.layout.layout_if_smokealarm, null);
                attachLayoutView();
                setupSmokeAlarmLayout(rootView, device);
                break;
            case "Garage Door":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupGarageDoorLayout(rootView, device);
                break;
            case "Light":
                rootView = layoutInflater.inflate(R.layout.layout_if_light, null);
                attachLayoutView();
                setupBrightness();
                break;
            case "Blind":
                rootView = layoutInflater.inflate(R.layout.layout_if_blind, null);
                attachLayoutView();
                setupBlindViews();
                break;
            case "Radiator Valve":
                rootView = layoutInflater.inflate(R.layout.layout_if_radiator, null);
                attachLayoutView();
                setupRadiatorLayout(rootView, device);
                break;
            case "Air Conditioner":
                rootView = layoutInflater.inflate(R.layout.layout_if_air_conditioner, null);
                attachLayoutView();
                setupAirConditionerLayout(rootView, device);
                break;
            case "Presence Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_motion_sensor, null);
                attachLayoutView();
                // A presence sensor reuses the motion sensor layout; setupMovementViews relabels
                // its row and hides the battery row.
                setupMovementViews();
                break;
            case "Water Valve":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupWaterValveLayout(rootView, device);
                break;
            case "Door Window Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_door_window_sensor, null);
                attachLayoutView();
                setupDoorWindowSensorLayout(rootView, device);
                // resetSpinners needs the spinners and listener fields that
                // setupDoorWindowSensorLayout has just assigned, so it must come after it.
                resetSpinners();
                break;
            case "Temperature Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_temperature_sensor, null);
                attachLayoutView();
                bindTemperatureSensorViews();
                break;
            case "Flood Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_flood_sensor, null);
                attachLayoutView();
                setupFloodSensorLayout(rootView, device);
                break;
            case "Plug":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupPlugLayout();
                break;
            case "Lock":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupLockStateSpinner();
                break;
            case "Switch":
                rootView = layoutInflater.inflate(R.layout.layout_if_on_off, null);
                attachLayoutView();
                setupSwitchLayout();
                break;
            case "Thermostat":
                rootView = layoutInflater.inflate(R.layout.layout_if_thermostat, null);
                attachLayoutView();
                setupThermostatLayout();
                break;
            case "Energy Meter":
                rootView = layoutInflater.inflate(R.layout.layout_if_energy_meter, null);
                attachLayoutView();
                setupConsumptionViews();
                break;
            case "Water Heater":
                rootView = layoutInflater.inflate(R.layout.layout_if_water_heater, null);
                attachLayoutView();
                setupWaterHeaterLayout();
                break;
            case "Motion Sensor":
                rootView = layoutInflater.inflate(R.layout.layout_if_motion_sensor, null);
                attachLayoutView();
                setupMotionSensorLayout(rootView, device);
                break;
            case "Camera":
                rootView = layoutInflater.inflate(R.layout.layout_if_camera, null);
                attachLayoutView();
                setupCameraLayout(device);
                break;
            case "Air Monitor":
                // Air monitors pick one of three layouts by product string, the same split used by
                // applyState and buildCondition.
                switch (device.getProduct()) {
                    case "NetatmoRainGauge":
                        rootView = layoutInflater.inflate(R.layout.layout_if_rain_gauge, null);
                        attachLayoutView();
                        setupRainGaugeLayout();
                        break;
                    case "NetatmoWindGauge":
                        rootView = layoutInflater.inflate(R.layout.layout_if_wind_gauge, null);
                        attachLayoutView();
                        setupWindGaugeLayout();
                        break;
                    default:
                        rootView = layoutInflater.inflate(R.layout.layout_if_air_monitor, null);
                        attachLayoutView();
                        bindAirMonitorViews(rootView, device);
                        break;
                }
                break;
        }
    }

    // Resets both spinners without triggering their listeners, then reattaches them.
    private void resetSpinners() {
        // Removing the listener first keeps setSelection(0) from reaching primarySpinnerListener,
        // which would reset the other spinner and call markChanged, clearing any offline
        // selection.
        armedSpinner.setOnItemSelectedListener(null);
        armedSpinner.setSelection(0);
        armedSpinner.post(new Runnable() {
            @Override
            public void run() {
                armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
            }
        });
        doorOpenSpinner.setOnItemSelectedListener(null);
        doorOpenSpinner.setSelection(0);
        doorOpenSpinner.post(new Runnable() {
            @Override
            public void run() {
                doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
            }
        });
    }

    private void attachLayoutView() {
        // MATCH_PARENT width and WRAP_CONTENT height replace the root params lost by inflating
        // with a null parent.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Removing earlier children keeps only the current device layout in the container.
        conditionContainer.removeAllViews();
        conditionContainer.addView(rootView);
    }

    private void setupWaterValveLayout(View view, final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // The first click selects offline; a second click calls markChanged, which clears
                // the offline flag and hides its check, so the row works as a toggle. Selecting
                // offline leaves the spinner alone, but buildCondition checks offline first.
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });
        waterValveSpinner = (Spinner) view.findViewById(R.id.spinnerSwitchLock);
        // SRC_ATOP tints only the drawn pixels of the spinner background, keeping its shape.
        waterValveSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        // Fills the spinner with the open and closed strings; buildCondition later compares the
        // selected text with those same string resources.
        setupOpenCloseAdapter(waterValveSpinner);
    }

    private void setupGarageDoorLayout(View view, final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // Same toggle as the water valve: second click clears offline through markChanged.
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });
        garageDoorSpinner = (Spinner) view.findViewById(R.id.spinnerSwitchLock);
        garageDoorSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        // Garage door and water valve use the same open and closed adapter and both map to the
        // state parameter in buildCondition.
        setupOpenCloseAdapter(garageDoorSpinner);

    }


    private void setupCameraLayout(final SmartDevice smartDevice) {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        RelativeLayout movementLayout = (RelativeLayout) rootView.findViewById(R.id.movementDetectedLayout);
        checkIcon = (ImageView) rootView.findViewById(R.id.spuntaMovementDetected);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // Selecting offline also clears the movement option, the only other option on this
                // screen.
                if (!offlineSelected) {
                    checkIcon.setVisibility(View.GONE);
                    cameraMovementEnabled = false;
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                } else {
                    markChanged();
                }
            }
        });

        // The movement row is shown and wired only for one product string; other cameras offer
        // only the offline option, so buildCondition can return null for them.
        if (smartDevice.getProduct().equalsIgnoreCase("NetatmoWelcome")) {
            movementLayout.setVisibility(View.VISIBLE);
            movementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    if (!cameraMovementEnabled) {
                        checkIcon.setVisibility(View.VISIBLE);
                        cameraMovementEnabled = true;
                        // Selecting movement clears offline through markChanged, so the two camera
                        // options exclude each other.
                        markChanged();
                    } else {
                        checkIcon.setVisibility(View.GONE);
                        cameraMovementEnabled = false;
                    }
                }
            });
        }
    }

    private void setupRadiatorLayout(View view, final SmartDevice smartDevice) {
        spuntaAmbient = (ImageView) view.findViewById(R.id.spuntaAmbient);
        spuntaTarget = (ImageView) view.findViewById(R.id.spuntaTarget);
        offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    // Offline also clears both temperature options through
                    // resetTemperatureTargets.
                    resetTemperatureTargets();
                } else {
                    markChanged();
                }
            }
        });
        RelativeLayout ambientLayout = (RelativeLayout) view.findViewById(R.id.selectAmbientTemperature);
        ambientTemperatureText2 = (CustomTextViewRegular) view.findViewById(R.id.ambientTemperature);
        ambientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected row opens the picker; tapping a selected row clears it, and
                // resetTemperatureTargets clears the other temperature too.
                if (!ambientRadiatorSelected) {
                    showConditionDialog("ambient", smartDevice);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    ambientRadiatorSelected = false;
                    resetTemperatureTargets();
                }
            }
        });

        RelativeLayout targetLayout = (RelativeLayout) view.findViewById(R.id.selectTargetTemperature);
        targetRadiatorText = (CustomTextViewRegular) view.findViewById(R.id.targetTemperature);
        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target row mirrors the ambient row; both go through showConditionDialog,
                // which calls resetTemperatureTargets before writing the new choice.
                if (!targetRadiatorSelected) {
                    showConditionDialog("target", smartDevice);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    targetRadiatorSelected = false;
                    resetTemperatureTargets();
                }
            }
        });
    }

    /**
     * Resets both radiator temperature options to their plain labels; showConditionDialog calls it
     * before writing, so at most one of the two is selected afterwards.
     */
    private void resetTemperatureTargets() {
        ambientRadiatorSelected = false;
        ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature));
        targetRadiatorSelected = false;
        targetRadiatorText.setText(getResources().getString(R.string.target_temperature));
        spuntaTarget.setVisibility(View.INVISIBLE);
        spuntaAmbient.setVisibility(View.INVISIBLE);
    }


    private void setupWindGaugeLayout() {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        RelativeLayout windLayout = (RelativeLayout) rootView.findViewById(R.id.windLevel);
        RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        windLevelText = (CustomTextViewRegular) rootView.findViewById(R.id.textWindLevel);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        spuntaWindLevel = (ImageView) rootView.findViewById(R.id.spuntaWindLevel);
        spuntaLowBatteryWind = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    // Selecting offline clears both wind options.
                    resetWindLevel();
                } else {
                    markChanged();
                }
            }
        });

        lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!windLowBatterySelected) {
                    // resetWindLevel clears the wind level before battery is set, so battery and
                    // wind level never stay selected together.
                    resetWindLevel();
                    windLowBatterySelected = true;
                    spuntaLowBatteryWind.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    spuntaLowBatteryWind.setVisibility(View.INVISIBLE);
                    windLowBatterySelected = false;
                }
            }
        });

        windLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected wind row opens the dialog; tapping a selected one clears only the
                // wind option and its label.
                if (!windLevelSelected) {
                    showWindDialog();
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    windLevelSelected = false;
                    spuntaWindLevel.setVisibility(View.INVISIBLE);
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed));
                }
            }
        });
    }

    /**
     * Clears both wind options and restores the plain label; used by offline, the battery row and
     * the wind dialog before each new choice.
     */
    private void resetWindLevel() {
        spuntaWindLevel.setVisibility(View.GONE);
        spuntaLowBatteryWind.setVisibility(View.GONE);
        windLowBatterySelected = false;
        windLevelSelected = false;
        windLevelText.setText(getResources().getString(R.string.current_wind_speed));
    }

    private void showWindDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // The dim amount is written to the window's attributes object, which is then copied into
        // new params and applied with setAttributes.
        windowLayoutParams.dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_select_wind);
        CustomButtonSemiBold closeDialogButton = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        final NumberPicker aboveBelowPicker = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
        final NumberPicker speedPicker = (NumberPicker) dialog.findViewById(R.id.temperature);
        // The speed picker offers whole km/h values from 1 to 100.
        speedPicker.setMinValue(1);
        speedPicker.setMaxValue(100);
        aboveBelowPicker.setMinValue(0);
        aboveBelowPicker.setMaxValue(1);
        // Index 0 shows the below string and index 1 the above string, which is why a value of 0
        // is read as below in the close handler.
        aboveBelowPicker.setDisplayedValues(new String[]{getResources().getString(R.string.below_tricks), getResources().getString(R.string.above_tricks)});
        aboveBelowPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        speedPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(aboveBelowPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setDividerColor(speedPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(aboveBelowPicker, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(speedPicker, getResources().getColor(R.color.grey_gideon));
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting first clears the battery option as well, so confirming a wind level
                // leaves it as the only wind gauge option.
                resetWindLevel();
                // Example: picker index 0 and speed 35 give comparison "below", windValue "35" and
                // a label ending in the below word and "35 km/h".
                if (aboveBelowPicker.getValue() == 0) {
                    comparison = "below";
                } else {
                    comparison = "above";
                }
                windValue = String.valueOf(speedPicker.getValue());
                if (comparison.equalsIgnoreCase("above")) {
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed) + " " + activity.getResources().getString(R.string.above) + " " + speedPicker.getValue() + " km/h");
                } else {
                    windLevelText.setText(getResources().getString(R.string.current_wind_speed) + " " + activity.getResources().getString(R.string.below) + " " + speedPicker.getValue() + " km/h");
                }
                windLevelSelected = true;
                spuntaWindLevel.setVisibility(View.VISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                // Choosing a wind level clears offline before the dialog closes.
                markChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupRainGaugeLayout() {
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        RelativeLayout rainLayout = (RelativeLayout) rootView.findViewById(R.id.rainLevel);
        RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        rainLevelText = (CustomTextViewRegular) rootView.findViewById(R.id.textRainLevel);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        spuntaRainLevel = (ImageView) rootView.findViewById(R.id.spuntaRainLevel);
        lowBattery = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    // Offline clears both rain options through resetRainLevel.
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    rainLevelText.setText(getResources().getString(R.string.rain_level));
                    resetRainLevel();
                } else {
                    markChanged();
                }
            }
        });

        lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!rainLowBatterySelected) {
                    // Battery and rain level exclude each other: resetRainLevel runs before
                    // battery is set.
                    resetRainLevel();
                    rainLowBatterySelected = true;
                    lowBattery.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    lowBattery.setVisibility(View.INVISIBLE);
                    rainLowBatterySelected = false;
                }
            }
        });

        rainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected rain row opens the dialog; tapping a selected one clears both rain
                // options through resetRainLevel.
                if (!rainLevelSelected) {
                    showRainDialog();
                } else {
                    resetRainLevel();
                    activity.rightButton.setVisibility(View.VISIBLE);
                    rainLevelSelected = false;
                    spuntaRainLevel.setVisibility(View.INVISIBLE);
                    rainLevelText.setText(getResources().getString(R.string.rain_level));
                }
            }
        });
    }

    /**
     * Clears both rain options and restores the plain label; used by offline, the battery row, the
     * rain row and the rain dialog.
     */
    private void resetRainLevel() {
        spuntaRainLevel.setVisibility(View.GONE);
        lowBattery.setVisibility(View.GONE);
        rainLowBatterySelected = false;
        rainLevelSelected = false;
        rainLevelText.setText(getResources().getString(R.string.rain_level));
    }
    /**
     * Detail fragment used to set the condition state of a device in a trick.
     */


    /**
     * Implements behavior for rain condition dialog.
     */
    private void showRainDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.getAttributes().dimAmount = 0.7f;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_select_rain);

        CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
        final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
        // This picker holds the rain rate in mm/h, whole values from 1 to 100, despite its name.
        NumberPicker temperature = (NumberPicker) dialog.findViewById(R.id.temperature);
        temperature.setMinValue(1);
        temperature.setMaxValue(100);
        aboveBelow.setMinValue(0);
        aboveBelow.setMaxValue(1);
        String[] displayedValues = new String[2];
        displayedValues[0] = getResources().getString(R.string.below_tricks);
        displayedValues[1] = getResources().getString(R.string.above_tricks);
        aboveBelow.setDisplayedValues(displayedValues);
        aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
        Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
        Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting first clears the battery option, so a confirmed rain level is the only
                // rain gauge option left.
                resetRainLevel();
                if (aboveBelow.getValue() == 0) {
                    // The local picker named aboveBelow hides the field of the same name, so the
                    // field is written through the qualified this.
                    DeviceConditionDetailFragment.this.aboveBelow = PARAMETER_BELOW_TRUE;
                } else {
                    DeviceConditionDetailFragment.this.aboveBelow = PARAMETER_ABOVE_TRUE;
                }
                // Example: picking 12 stores rainValue "12" and ends the label with "12 mm/h".
                rainValue = temperature.getValue() + "";
                if (DeviceConditionDetailFragment.this.aboveBelow.equalsIgnoreCase(PARAMETER_ABOVE_TRUE)) {
                    rainLevelText.setText(getResources().getString(R.string.rain_level) + " " + activity.getResources().getString(R.string.above) +
                            " " + temperature.getValue() + " mm/h");
                } else {
                    rainLevelText.setText(getResources().getString(R.string.rain_level) + " " + activity.getResources().getString(R.string.below) +
                            " " + temperature.getValue() + " mm/h");
                }
                rainLevelSelected = true;
                spuntaRainLevel.setVisibility(View.VISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                markChanged();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Sets up the views of the consumption section.
     */
    private void setupConsumptionViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);

                    //it resets all consumption selections
                    currentConsumptionSelected = false;
                    // Offline clears both consumption options and resets their labels.
                    currentConsumptionCheck.setVisibility(View.INVISIBLE);
                    currentConsumptionText.setText(getResources().getString(R.string.current_usage));
                    allDaySelected = false;
                    allDayConsumptionCheck.setVisibility(View.INVISIBLE);
                    totalDayText.setText(getResources().getString(R.string.all_day_consumptions));

                } else {
                    markChanged();
                }

            }
        });

        // These views are bound after the offline listener that uses them; the listener reads the
        // fields only when clicked, by which time they are set.
        currentConsumptionCheck = (ImageView) rootView.findViewById(R.id.spuntaCurrentConsumption);
        allDayConsumptionCheck = (ImageView) rootView.findViewById(R.id.spuntaAllDayConsumption);

        RelativeLayout currentConsumption = (RelativeLayout) rootView.findViewById(R.id.currentConsumptionLayout);
        RelativeLayout allDayConsumption = (RelativeLayout) rootView.findViewById(R.id.allDayConsumptionLayout);

        currentConsumptionText = (CustomTextViewRegular) rootView.findViewById(R.id.currentConsumption);
        totalDayText = (CustomTextViewRegular) rootView.findViewById(R.id.allDayConsumption);

        // Both consumption options start unselected on every layout build; applyState may set one
        // afterwards.
        currentConsumptionSelected = false;
        allDaySelected = false;

        currentConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unselected row opens the usage dialog; showUsageDialog does not clear the
                // other consumption option, and when both are selected buildCondition uses current
                // usage.
                if (!currentConsumptionSelected) {
                    showUsageDialog(PARAMETER_WATT);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    currentConsumptionSelected = false;
                    currentConsumptionCheck.setVisibility(View.INVISIBLE);
                    currentConsumptionText.setText(getResources().getString(R.string.current_usage));
                }
            }
        });

        allDayConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The daily row works like the current usage row but passes total_day to
                // showUsageDialog.
                if (!allDaySelected) {
                    showUsageDialog(PARAMETER_TOTAL_DAY);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    allDaySelected = false;
                    allDayConsumptionCheck.setVisibility(View.INVISIBLE);
                    totalDayText.setText(getResources().getString(R.string.all_day_consumptions));
                }
            }
        });
    }

    /**
     * Sets up the views of the movement section.
     */
    private void setupMovementViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    // Offline clears the presence option, the only other option on this screen.
                    offlineCheck.setVisibility(View.VISIBLE);

                    //it resets the movement selection
                    detectsMovementCheck.setVisibility(View.INVISIBLE);
                    detectsMovementSelected = false;


                } else {
                    markChanged();
                }
            }
        });

        //hides low battery selection
        RelativeLayout lowBattery = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        // The shared motion layout has a battery row that presence sensors do not use, so it is
        // hidden.
        lowBattery.setVisibility(View.GONE);

        // The row's label is found by the support library's generic text id and relabelled with
        // the presence string in upper case.
        CustomTextViewRegular movementText = (CustomTextViewRegular) rootView.findViewById(android.support.v4.R.id.text);
        movementText.setText(getResources().getString(R.string.detects_presence).toUpperCase());

        RelativeLayout detectsMovement = (RelativeLayout) rootView.findViewById(R.id.detectsMovement);

        detectsMovementCheck = (ImageView) rootView.findViewById(R.id.spuntaDetectsMovement);

        detectsMovement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // Selecting presence clears offline; buildCondition turns it into state equals
                // present.
                if (!detectsMovementSelected) {
                    detectsMovementSelected = true;
                    detectsMovementCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    detectsMovementCheck.setVisibility(View.INVISIBLE);
                    detectsMovementSelected = false;
                }
            }
        });
    }

    /**
     * Sets views for temperature section
     *
     * @param rootView    The Fragment view.
     * @param smartDevice The condition performer used for the trick.
     */
    private void setupMotionSensorLayout(View rootView, final SmartDevice smartDevice) {
        RelativeLayout temperatureText = (RelativeLayout) rootView.findViewById(R.id.temperature);
        motionTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        indoorTemperatureCheck = (ImageView) rootView.findViewById(R.id.spuntaTemperature);
        RelativeLayout detectsMovement = (RelativeLayout) rootView.findViewById(R.id.detectsMovement);
        RelativeLayout lowBatteryText = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        //to set the offline field

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    offlineCheck.setVisibility(View.VISIBLE);
                    //it deselects other selections
                    resetBatteryMovement();
                    if (smartDevice.getBrand().equalsIgnoreCase("Geeny")) {
                        //it deselects other selections
                        indoorTemperatureSelected = false;
                        indoorTemperatureCheck.setVisibility(View.INVISIBLE);
                        motionTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                    }
                } else {
                    markChanged();
                }

            }
        });
        // Only devices of one brand get the temperature row and its click handler; for the rest
        // the row keeps its layout visibility.
        if (smartDevice.getBrand().equalsIgnoreCase("Geeny")) {
            temperatureText.setVisibility(View.VISIBLE);
            temperatureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a temperature goes through showConditionDialog, which calls
                    // resetBatteryMovement first, so temperature excludes battery and movement;
                    // picking battery or movement later leaves temperature set, and buildCondition
                    // checks temperature first.
                    if (!indoorTemperatureSelected) {
                        showConditionDialog(PARAMETER_TEMPERATURE, smartDevice);
                    } else {
                        activity.rightButton.setVisibility(View.VISIBLE);
                        indoorTemperatureSelected = false;
                        indoorTemperatureCheck.setVisibility(View.INVISIBLE);
                        motionTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                    }

                }
            });
        }

        // Bound after the offline listener that calls resetBatteryMovement; the listener only runs
        // on a click, by which point these fields are set.
        lowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
        movementCheck = (ImageView) rootView.findViewById(R.id.spuntaDetectsMovement);
        lowBatteryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!lowBatterySelected) {
                    //it deselects other selections
                    resetBatteryMovement();
                    lowBatterySelected = true;
                    lowBatteryCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    lowBatteryCheck.setVisibility(View.INVISIBLE);
                    lowBatterySelected = false;
                }
            }
        });


        detectsMovement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // Movement selected here becomes state equals active in buildCondition.
                if (!movementSelected) {
                    //it deselects other selections
                    resetBatteryMovement();
                    movementSelected = true;
                    movementCheck.setVisibility(View.VISIBLE);
                    markChanged();
                } else {
                    movementCheck.setVisibility(View.INVISIBLE);
                    movementSelected = false;
                }
            }
        });
    }

    /**
     * Resets low battery and movement selection
     */
    private void resetBatteryMovement() {
        // Clears battery and movement but not the temperature option; used by offline, both rows
        // and the temperature dialog.
        lowBatteryCheck.setVisibility(View.INVISIBLE);
        lowBatterySelected = false;
        movementCheck.setVisibility(View.INVISIBLE);
        movementSelected = false;
    }

    /**
     * Reset offline field
     */
    private void markChanged() {
        // Called whenever another option becomes selected and by each offline row on a second
        // click, so the offline option behaves as a toggle that any other choice cancels.
        offlineSelected = false;
        offlineCheck.setVisibility(View.GONE);
    }

    /**
     * Sets views for target setting
     */
    private void setupWaterHeaterLayout() {
        targetCheck = (ImageView) rootView.findViewById(R.id.spuntaTarget);
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    // Offline clears the set point option but leaves the on/off spinner as it is;
                    // buildCondition checks offline first.
                    offlineCheck.setVisibility(View.VISIBLE);
                    //it deselects other selections
                    targetTemperatureSelected = false;
                    setPointText.setText(getResources().getString(R.string.target_temperature));
                    targetCheck.setVisibility(View.INVISIBLE);
                } else {
                    markChanged();
                }

            }
        });
        waterHeaterSpinner = (Spinner) rootView.findViewById(R.id.spinnerOnOff);
        RelativeLayout temperatureText = (RelativeLayout) rootView.findViewById(R.id.selectTemperature);

        setPointText = (CustomTextViewRegular) rootView.findViewById(R.id.temperature);

        ArrayList<String> tricksTypesList = new ArrayList<String>();
        // The literal "On" and "Off" are what buildCondition compares the selected item with for
        // this type.
        tricksTypesList.add("On");
        tricksTypesList.add("Off");
        CustomNoDefaultSpinnerAdapter tricksCategoryAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout_tricks, tricksTypesList);
        waterHeaterSpinner.setAdapter(tricksCategoryAdapter);
        AdapterView.OnItemSelectedListener waterHeaterSelectedListener = new AdapterView.OnItemSelectedListener() {
            // Skips markChanged for the first delivered selection only, so the default selection
            // posted below does not clear offline.
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!firstSelection) {
                    //it resets the offline selection
                    markChanged();
                }
                firstSelection = false;
                // Every selection, the first included, clears the set point option, so the spinner
                // and the set point are not both chosen after a spinner change.
                targetTemperatureSelected = false;
                setPointText.setText(getResources().getString(R.string.target_temperature));
                targetCheck.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        };

        waterHeaterSpinner.setOnItemSelectedListener(waterHeaterSelectedListener);
        // Posting the default selection waits until the spinner is attached; passing true animates
        // the change.
        waterHeaterSpinner.post(new Runnable() {
            public void run() {
                waterHeaterSpinner.setSelection(0, true);
            }
        });

        temperatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!targetTemperatureSelected) {
                    // Uses the field device rather than a parameter; it is the same device this
                    // layout was built for.
                    showConditionDialog(PARAMETER_TEMPERATURE, device);
                } else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    targetTemperatureSelected = false;
                    setPointText.setText(getResources().getString(R.string.target_temperature));
                    targetCheck.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets views for blinds status setting
     */
    private void setupBlindViews() {
        //to set the offline field
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.rightButton.setVisibility(View.VISIBLE);
                if (!offlineSelected) {
                    offlineSelected = true;
                    // Offline leaves the blind spinner unchanged; buildCondition checks offline
                    // first.
                    offlineCheck.setVisibility(View.VISIBLE);

                } else {
                    markChanged();
                }

            }
        });
        blindSpinner = (Spinner) rootView.findViewById(R.id.spinnerBlind);

        // Order open, partially open, closed must match the indexes applyState uses and the
        // strings buildCondition compares with.
        ArrayList<String> tricksTypesList = new ArrayList<String>();
        tricksTypesList.add(getString(R.string.open_tricks));
        tricksTypesList.add(getString(R.string.partially_open));
        tricksTypesList.add(getString(R.string.closed_tricks));
        CustomNoDefaultSpinnerAdapter tricksCategoryAdapter = new CustomNoDefaultSpinnerAdapter(activity,
                R.layout.spinner_layout_tricks, tricksTypesList);
        blindSpinner.setAdapter(tricksCategoryAdapter);
        blindSelectedListener = new AdapterView.OnItemSelectedListener() {
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                activity.rightButton.setVisibility(View.VISIBLE);
                // The first delivered selection does not clear offline; later ones do. No default
                // selection is posted, so the adapter decides the first item.
                if (!firstSelection) {
                    //it resets the offline selection
                    markChanged();
                }
                firstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        };

        blindSpinner.setOnItemSelectedListener(blindSelectedListener);

    }

    private void setupAirConditionerLayout(View rootView, SmartDevice device) {

        ambientCheck = (ImageView) rootView.findViewById(R.id.spuntaAmbient);
        targetCheck = (ImageView) rootView.findViewById(R.id.spuntaTarget);

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        offlineLayout.setOnClickListener((View v) -> {
            activity.rightButton.setVisibility(View.VISIBLE);
            if (!offlineSelected) {
                // resetAmbientTarget clears both temperatures and sets both spinners to none with
                // their listeners detached, so the reset does not call markChanged and undo the
                // offline choice.
                resetAmbientTarget();
                offlineSelected = true;
                offlineCheck.setVisibility(View.VISIBLE);
            } else {
                markChanged();
            }
        });

        acPowerSpinner = (Spinner) rootView.findViewById(R.id.spinnerOnOff);

        acModeSpinner = (Spinner) rootView.findViewById(R.id.spinnerMode);

        RelativeLayout selectAmbientTemperature = (RelativeLayout) rootView.findViewById(R.id.selectAmbientTemperature);
        ambientTemperatureText = (CustomTextViewRegular) rootView.findViewById(R.id.ambientTemperature);

        RelativeLayout selectTargetTemperature = (RelativeLayout) rootView.findViewById(R.id.selectTargetTemperature);
        // The target temperature label is kept in outdoorLowText, the view that
        // setAcTargetTemperature and applyState write.
        outdoorLowText = (CustomTextViewRegular) rootView.findViewById(R.id.targetTemperature);

        // Entry 0 is the none choice; buildCondition skips the power spinner unless the text is
        // "On" or "Off".
        ArrayList<String> none = new ArrayList<>();
        none.add(activity.getResources().getString(R.string.none));
        none.add("On");
        none.add("Off");
        CustomNoDefaultSpinnerAdapter customAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, none);
        acPowerSpinner.setAdapter(customAdapter);

        onOffListener = new AdapterView.OnItemSelectedListener() {

            // skips the selection fired when the listener is first attached
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first delivered event only clears the flag; later events clear offline and
                // show the save button.
                if (!firstSelection) {
                    markChanged();
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    firstSelection = false;
                }

                // Any power selection clears both temperatures and resets the mode spinner to
                // none; its listener is detached during the reset so modeListener does not reset
                // the power spinner in turn.
                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));

                ambientCheck.setVisibility(View.INVISIBLE);
                targetCheck.setVisibility(View.INVISIBLE);
                acModeSpinner.setOnItemSelectedListener(null);
                acModeSpinner.setSelection(0);
                acModeSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        acModeSpinner.setOnItemSelectedListener(modeListener);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        acPowerSpinner.setOnItemSelectedListener(onOffListener);

        // Fan, Cool and Eco map to fan_only, cool_only and auto_eco in buildCondition, at indexes
        // 1 to 3 used by applyState.
        ArrayList<String> fan = new ArrayList<>();
        fan.add(activity.getResources().getString(R.string.none));
        fan.add("Fan");
        fan.add("Cool");
        fan.add("Eco");
        CustomNoDefaultSpinnerAdapter modeAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, fan);
        acModeSpinner.setAdapter(modeAdapter);

        modeListener = new AdapterView.OnItemSelectedListener() {

            // skips the selection fired when the listener is first attached
            boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstSelection) {
                    markChanged();
                    activity.rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    firstSelection = false;
                }

                // Mirrors the power listener: a mode choice clears both temperatures and resets
                // the power spinner to none without triggering onOffListener.
                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));

                ambientCheck.setVisibility(View.INVISIBLE);
                targetCheck.setVisibility(View.INVISIBLE);
                acPowerSpinner.setOnItemSelectedListener(null);
                acPowerSpinner.setSelection(0);
                acPowerSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        acPowerSpinner.setOnItemSelectedListener(onOffListener);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        acModeSpinner.setOnItemSelectedListener(modeListener);

        selectAmbientTemperature.setOnClickListener((View v) -> {
            // An unselected ambient row opens the dialog; tapping a selected one clears only the
            // ambient option.
            if (!acAmbientEnabled) {
                showConditionDialog("ambient", device);
            }
            else {
                activity.rightButton.setVisibility(View.VISIBLE);
                acAmbientEnabled = false;
                ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));
                ambientCheck.setVisibility(View.INVISIBLE);
            }
        });

        selectTargetTemperature.setOnClickListener((View v) -> {
            // The target row follows the same toggle; the dialog calls resetAmbientTarget before
            // writing, so target and ambient exclude each other.
            if (!acTargetEnabled) {
                showConditionDialog("target", device);
            }
            else {
                activity.rightButton.setVisibility(View.VISIBLE);
                acTargetEnabled = false;
                outdoorLowText.setText(getResources().getString(R.string.target_temperature));
                targetCheck.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clears both air conditioner temperatures and resets both spinners to none, reattaching their
     * listeners in posted runnables. It runs on offline and before each temperature the dialog
     * writes, so a temperature choice also drops any power or mode choice.
     */
    private void resetAmbientTarget() {
        acAmbientEnabled = false;
        ambientTemperatureText.setText(getResources().getString(R.string.ambient_temperature));

        acTargetEnabled = false;
        outdoorLowText.setText(getResources().getString(R.string.target_temperature));

        targetCheck.setVisibility(View.INVISIBLE);
        ambientCheck.setVisibility(View.INVISIBLE);
        acModeSpinner.setOnItemSelectedListener(null);
        acModeSpinner.setSelection(0);
        acModeSpinner.post(new Runnable() {
            @Override
            public void run() {
                acModeSpinner.setOnItemSelectedListener(modeListener);
            }
        });
        acPowerSpinner.setOnItemSelectedListener(null);
        acPowerSpinner.setSelection(0);
        acPowerSpinner.post(new Runnable() {
            @Override
            public void run() {
                acPowerSpinner.setOnItemSelectedListener(onOffListener);
            }
        });
    }


    private void setupDoorWindowSensorLayout(View rootView, SmartDevice device) {

        // temperature
        RelativeLayout selectTemperature = (RelativeLayout) rootView.findViewById(R.id.temperature);
        doorWindowTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        doorWindowTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

        // State
        RelativeLayout stateLayout = (RelativeLayout) rootView.findViewById(R.id.stateLayout);
        RelativeLayout selectOpenOrClose = (RelativeLayout) rootView.findViewById(R.id.openClosed);
        RelativeLayout alarmIcon = (RelativeLayout) rootView.findViewById(R.id.isAlarm);

        RelativeLayout iconBatteryLow = (RelativeLayout) rootView.findViewById(R.id.lowBattery);

        // The same ids are bound in setupAirConditionerLayout and setupFloodSensorLayout. Whichever bind
        // runs last owns the offline click listener, and offlineSelected is shared by all three.
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        offlineLayout.setOnClickListener((View v) -> {
            activity.rightButton.setVisibility(View.VISIBLE);
            if (!offlineSelected) {
                offlineSelected = true;

                // Offline clears alarm, battery and both spinners; the temperature option is
                // cleared only for the brand that shows the temperature row.
                offlineCheck.setVisibility(View.VISIBLE);
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;

                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;

                // The listener is detached while the spinner is reset so primarySpinnerListener
                // does not run markChanged and clear the offline option just chosen.
                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                if (device.getBrand().equalsIgnoreCase("Geeny")) {
                    doorTempEnabled = false;
                    doorWindowTempIcon.setVisibility(View.INVISIBLE);
                    doorWindowTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }

            } else {
                markChanged();
            }
        });

        // Only one brand shows and wires the temperature row; the dialog path writes the door
        // temperature fields without clearing the other options, and buildCondition checks
        // temperature first.
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            selectTemperature.setVisibility(View.VISIBLE);

            selectTemperature.setOnClickListener((View v) -> {

                if (!doorTempEnabled) {
                    showConditionDialog("temperature", device);
                }
                else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    doorTempEnabled = false;
                    doorWindowTempIcon.setVisibility(View.INVISIBLE);
                    doorWindowTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            });
        }

        // The spinners are bound after the offline lambda that uses them; the lambda reads the
        // fields only when clicked.
        armedSpinner = (Spinner) rootView.findViewById(R.id.spinnerStateDoor);
        doorOpenSpinner = (Spinner) rootView.findViewById(R.id.spinnerOpenOrClosed);

        int color = getResources().getColor(R.color.grey_gideon);
        armedSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        doorOpenSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // Entries none, armed and disarmed give indexes 0 to 2 for applyState's isArmed branch.
        ArrayList<String> armedArray = new ArrayList<>();
        armedArray.add(activity.getResources().getString(R.string.none));
        armedArray.add(getString(R.string.armed));
        armedArray.add(getString(R.string.disarmed));

        CustomNoDefaultSpinnerAdapter customAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, armedArray);
        armedSpinner.setAdapter(customAdapter);

        // It has no first-event guard: every delivered selection, whatever its position, clears
        // offline, resets the open spinner to none and clears battery and alarm.
        primarySpinnerListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                markChanged();
                activity.rightButton.setVisibility(View.VISIBLE);

                // The open spinner is reset with its listener detached so openClosedListener does
                // not reset the armed spinner back.
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                doorBatteryEnabled = false;
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);

                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);

        // Entries none, open and closed give indexes 0 to 2 for applyState's isOpen branch.
        ArrayList<String> openClosedArray = new ArrayList<>();
        openClosedArray.add(activity.getResources().getString(R.string.none));
        openClosedArray.add(getResources().getString(R.string.open_tricks));
        openClosedArray.add(getResources().getString(R.string.closed_tricks));

        CustomNoDefaultSpinnerAdapter openClosedAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, openClosedArray);
        doorOpenSpinner.setAdapter(openClosedAdapter);

        openClosedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                markChanged();
                activity.rightButton.setVisibility(View.VISIBLE);

                // Mirrors primarySpinnerListener: an open or closed choice resets the armed
                // spinner to none without triggering it.
                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });

                doorBatteryEnabled = false;
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);

                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
        // Bound after the listeners that use it; they read the field only when an event arrives.
        doorWindowAlarmIcon = (ImageView) rootView.findViewById(R.id.spuntaIsAlarm);

        // hide unnecessary items based on brand
        switch (device.getBrand()) {
            case "SmartThings":
                stateLayout.setVisibility(View.GONE);
                alarmIcon.setVisibility(View.GONE);
                markChanged();
                break;
            case "Geeny":
                iconBatteryLow.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
                break;
        }

        alarmIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            // Selecting the alarm resets both spinners to none without their listeners, clears
            // battery and clears offline.
            if (!doorAlarmEnabled) {

                armedSpinner.setOnItemSelectedListener(null);
                armedSpinner.setSelection(0);
                armedSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        armedSpinner.setOnItemSelectedListener(primarySpinnerListener);
                    }
                });
                doorOpenSpinner.setOnItemSelectedListener(null);
                doorOpenSpinner.setSelection(0);
                doorOpenSpinner.post(new Runnable(){
                    @Override
                    public void run() {
                        doorOpenSpinner.setOnItemSelectedListener(openClosedListener);
                    }
                });

                doorAlarmEnabled = true;

                doorWindowAlarmIcon.setVisibility(View.VISIBLE);

                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;
                markChanged();
            } else {
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
            }
        });

        doorWindowBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

        iconBatteryLow.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            // Battery and alarm exclude each other; the spinners are not reset here, and
            // buildCondition checks them before battery.
            if (!doorBatteryEnabled) {

                doorBatteryEnabled = true;
                doorWindowBatteryIcon.setVisibility(View.VISIBLE);
                doorWindowAlarmIcon.setVisibility(View.INVISIBLE);
                doorAlarmEnabled = false;
                markChanged();
            } else {
                doorWindowBatteryIcon.setVisibility(View.INVISIBLE);
                doorBatteryEnabled = false;
            }
        });
    }

    private void setupFloodSensorLayout(View rootView, SmartDevice device) {

        RelativeLayout selectTemperature = (RelativeLayout) rootView.findViewById(R.id.temperature);

        floodTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
        floodTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
        offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);

        offlineLayout.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!offlineSelected) {
                offlineSelected = true;
                offlineCheck.setVisibility(View.VISIBLE);

                // Offline clears battery and alarm, and the temperature option only for the brand
                // that shows it.
                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;

                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;

                if (device.getBrand().equalsIgnoreCase("Geeny")) {
                    floodTempEnabled = false;
                    floodTempIcon.setVisibility(View.INVISIBLE);
                    floodTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            } else {
                markChanged();
            }

        });

        // Only one brand gets the temperature row; the dialog writes the flood temperature without
        // clearing battery or alarm, and buildCondition checks temperature first.
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            selectTemperature.setVisibility(View.VISIBLE);

            selectTemperature.setOnClickListener((View v) -> {

                if (!floodTempEnabled) {
                    showConditionDialog("temperature", device);
                }
                else {
                    activity.rightButton.setVisibility(View.VISIBLE);
                    floodTempEnabled = false;
                    floodTempIcon.setVisibility(View.INVISIBLE);
                    floodTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
                }
            });
        }

        RelativeLayout alarmIcon = (RelativeLayout) rootView.findViewById(R.id.isAlarm);
        alarmCheck = (ImageView) rootView.findViewById(R.id.spuntaIsAlarm);

        RelativeLayout batteryLowIcon = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
        floodBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

        batteryLowIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            // Battery and alarm exclude each other; each selection also clears offline.
            if (!floodBatteryEnabled) {
                floodBatteryEnabled = true;
                floodBatteryIcon.setVisibility(View.VISIBLE);
                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;
                markChanged();
            } else {
                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;
            }
        });

        alarmIcon.setOnClickListener((View v) -> {

            activity.rightButton.setVisibility(View.VISIBLE);

            if (!alarmChecked) {
                alarmChecked = true;
                alarmCheck.setVisibility(View.VISIBLE);

                // hide other condition
                floodBatteryIcon.setVisibility(View.INVISIBLE);
                floodBatteryEnabled = false;
                markChanged();
            } else {
                alarmCheck.setVisibility(View.INVISIBLE);
                alarmChecked = false;
            }
        });

        String text = device.getBrand();
        // The same brand that gets the temperature row has its battery row hidden.
        switch (text) {
            case "Geeny":
                batteryLowIcon.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Holds everything related to the conditions for devices.
     */

  // endregion

  private void bindAirMonitorViews(View rootView, final SmartDevice device) {
    offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
    offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
    offlineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!offlineSelected) {
          offlineSelected = true;
          offlineCheck.setVisibility(View.VISIBLE);
          // Offline clears every air monitor option through resetAirMonitorViews.
          resetAirMonitorViews();
        } else {
          markChanged();
        }
      }
    });

    humidityText = (CustomTextViewRegular) rootView.findViewById(R.id.textHumidity);
    humidityIcon = (ImageView) rootView.findViewById(R.id.spuntaHumidity);
    RelativeLayout humidityLayout = (RelativeLayout) rootView.findViewById(R.id.humidity);
    outdoorTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textOutdoorTemperature);
    airMonitorTempText = (CustomTextViewRegular) rootView.findViewById(R.id.textIndoorTemperature);
    outdoorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaOutdoorTemperature);
    airMonitorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaIndoorTemperature);
    co2Icon = (ImageView) rootView.findViewById(R.id.spuntaHighCo2Level);
    noiseIcon = (ImageView) rootView.findViewById(R.id.spuntaNoise);
    airLowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);
    extBatteryIcon = (ImageView) rootView.findViewById(R.id.spuntaLowBatteryExtModule);
    RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
    lowBatteryText = (CustomTextViewRegular) rootView.findViewById(R.id.lowBatteryText);
    RelativeLayout lowBatteryExtModuleLayout = (RelativeLayout) rootView.findViewById(R.id.lowBatteryExtModule);
    RelativeLayout outdoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.outdoorTemperature);
    RelativeLayout indoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.indoorTemperature);
    RelativeLayout highCo2LevelLayout = (RelativeLayout) rootView.findViewById(R.id.highCo2Level);
    RelativeLayout noiseLayout = (RelativeLayout) rootView.findViewById(R.id.noise);

    // One product shows only the external module battery row, another shows both battery rows, and
    // one brand hides outdoor temperature, co2 and noise. Other devices keep the layout's own
    // visibility.
    if (device.getProduct().equalsIgnoreCase("NetatmoStation")) {
      lowBatteryLayout.setVisibility(View.GONE);
      lowBatteryExtModuleLayout.setVisibility(View.VISIBLE);
    } else if (device.getProduct().equalsIgnoreCase("NetatmoModule")) {
      lowBatteryLayout.setVisibility(View.VISIBLE);
      lowBatteryExtModuleLayout.setVisibility(View.VISIBLE);
    } else if (device.getBrand().equalsIgnoreCase("Geeny")) {
      outdoorTemperatureLayout.setVisibility(View.GONE);
      highCo2LevelLayout.setVisibility(View.GONE);
      noiseLayout.setVisibility(View.GONE);
      airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
    }

    humidityLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An unselected humidity row opens the dialog with a 0 to 100 percent picker; a selected
        // one is cleared.
        if (!humiditySelected) {
          showConditionDialog("humidity", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          humiditySelected = false;
          humidityIcon.setVisibility(View.INVISIBLE);
          humidityText.setText(activity.getResources().getString(R.string.humidity));
        }

      }
    });

    lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!airBatteryEnabled) {
          // resetAirMonitorViews runs before the new flag is set, so the station battery becomes
          // the only air monitor option.
          resetAirMonitorViews();
          airBatteryEnabled = true;
          airLowBatteryCheck.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          airLowBatteryCheck.setVisibility(View.INVISIBLE);
          airBatteryEnabled = false;
        }
      }
    });

    lowBatteryExtModuleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!extBatteryEnabled) {
          // The external module battery follows the same pattern and maps to ext_battery_level in
          // buildCondition.
          resetAirMonitorViews();
          extBatteryEnabled = true;
          extBatteryIcon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          extBatteryIcon.setVisibility(View.INVISIBLE);
          extBatteryEnabled = false;
        }
      }
    });

    // Only these three flags are reset on each bind; battery, co2 and noise flags keep their
    // earlier values.
    extTempEnabled = false;
    humiditySelected = false;
    airMonitorTempVisible = false;

    outdoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!extTempEnabled) {
          // The outdoor temperature dialog passes ext_temperature, which showConditionDialog
          // routes to updateOutdoorTemperature.
          showConditionDialog("ext_temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          extTempEnabled = false;
          outdoorTempIcon.setVisibility(View.INVISIBLE);
          outdoorTempText.setText(activity.getResources().getString(R.string.outdoor_temperature));
        }

      }
    });

    indoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!airMonitorTempVisible) {
          // The indoor row passes temperature, routed to updateAirMonitorTemperature for this
          // device type.
          showConditionDialog("temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          airMonitorTempVisible = false;
          airMonitorTempIcon.setVisibility(View.INVISIBLE);
          airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
        }

      }
    });

    highCo2LevelLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!co2Enabled) {
          // co2 and noise use fixed thresholds in buildCondition; the rows only toggle their
          // flags.
          resetAirMonitorViews();
          co2Enabled = true;
          co2Icon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          co2Icon.setVisibility(View.INVISIBLE);
          co2Enabled = false;
        }
      }
    });

    noiseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!noiseEnabled) {
          resetAirMonitorViews();
          noiseEnabled = true;
          noiseIcon.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          noiseIcon.setVisibility(View.INVISIBLE);
          noiseEnabled = false;
        }
      }
    });
  }

  /**
   * Clears every air monitor option, including both batteries, co2 and noise, and restores the
   * default labels. showConditionDialog calls it before writing a value, so dialog choices exclude
   * each other as well.
   */
  private void resetAirMonitorViews() {
    airLowBatteryCheck.setVisibility(View.INVISIBLE);
    airBatteryEnabled = false;
    extBatteryIcon.setVisibility(View.INVISIBLE);
    extBatteryEnabled = false;
    extTempEnabled = false;
    outdoorTempIcon.setVisibility(View.INVISIBLE);
    outdoorTempText.setText(activity.getResources().getString(R.string.outdoor_temperature));
    airMonitorTempVisible = false;
    airMonitorTempIcon.setVisibility(View.INVISIBLE);
    airMonitorTempText.setText(activity.getResources().getString(R.string.indoor_temperature));
    co2Icon.setVisibility(View.INVISIBLE);
    co2Enabled = false;
    noiseIcon.setVisibility(View.INVISIBLE);
    noiseEnabled = false;
    humiditySelected = false;
    humidityIcon.setVisibility(View.INVISIBLE);
    humidityText.setText(activity.getResources().getString(R.string.humidity));
  }
  // endregion

  private void showUsageDialog(final String usage) {

    final Dialog dialog = new Dialog(activity);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    Window window = dialog.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.dimAmount = 0.7f;
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.copyFrom(window.getAttributes());
    window.setAttributes(params);
    dialog.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);
    CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
    final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
    final NumberPicker temperature = (NumberPicker) dialog.findViewById(R.id.temperature);
    // Values are shown in steps of 50 W
    temperature.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int index) {
        return index * 50 + "";
      }
    });
    // Indexes 1 to 60 cover 50 W to 3000 W in steps of 50.
    temperature.setMinValue(1);
    temperature.setMaxValue(60);

    aboveBelow.setMinValue(0);
    aboveBelow.setMaxValue(1);
    String[] aboveBelowLabels = new String[]{getResources().getString(R.string.below_tricks),
            getResources().getString(R.string.above_tricks)};
    aboveBelow.setDisplayedValues(aboveBelowLabels);
    aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
    closeDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (usage.equals("total_day")) {
          if (aboveBelow.getValue() == 0) {
            totalDayComparison = "below";
          } else {
            totalDayComparison = "above";
          }
          // The stored value is the index times 50, the same number the label shows. Index 7 gives
          // "350" and a label ending in "350 W". Index 0 of aboveBelow means "below" because aboveBelowLabels
          // lists the below string first.
          totalDayValue = String.valueOf(temperature.getValue() * 50);
          if (totalDayComparison.equalsIgnoreCase("above")) {
            totalDayText.setText(getResources().getString(R.string.trick_total_day_consumption) + " " + activity.getResources().getString(R.string.above) + " " + temperature.getValue() * 50 + " W");
          } else {
            totalDayText.setText(getResources().getString(R.string.trick_total_day_consumption) + " " + activity.getResources().getString(R.string.below) + " " + temperature.getValue() * 50 + " W");
          }
          allDaySelected = true;
          allDayConsumptionCheck.setVisibility(View.VISIBLE);
        } else if (usage.equals("watt")) {
          if (aboveBelow.getValue() == 0) {
            wattComparison = "below";
          } else {
            wattComparison = "above";
          }
          wattValue = String.valueOf(temperature.getValue() * 50);
          if (wattComparison.equalsIgnoreCase("above")) {
            currentConsumptionText.setText(getResources().getString(R.string.current_usage) + " " + activity.getResources().getString(R.string.above) + " " + temperature.getValue() * 50 + " W");
          } else {
            currentConsumptionText.setText(getResources().getString(R.string.current_usage) + " " + activity.getResources().getString(R.string.below) + " " + temperature.getValue() * 50 + " W");
          }
          currentConsumptionSelected = true;
          currentConsumptionCheck.setVisibility(View.VISIBLE);
        }
        // These run for either usage; callers pass only watt or total_day.
        activity.rightButton.setVisibility(View.VISIBLE);
        markChanged();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  private void bindTemperatureSensorViews() {
    offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
    offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
    offlineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!offlineSelected) {
          offlineSelected = true;
          offlineCheck.setVisibility(View.VISIBLE);
          // Offline clears both temperature sensor options.
          resetTemperatureSensorViews();
        } else {
          markChanged();
        }
      }
    });

    RelativeLayout indoorTemperatureLayout = (RelativeLayout) rootView.findViewById(R.id.indoorTemperature);
    tempSensorText = (CustomTextViewRegular) rootView.findViewById(R.id.textTemperature);
    sensorTempIcon = (ImageView) rootView.findViewById(R.id.spuntaTemperature);

    indoorTemperatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An unselected row opens the dialog; showConditionDialog calls
        // resetTemperatureSensorViews before writing, so temperature and battery exclude each
        // other.
        if (!sensorTempSelected) {
          showConditionDialog("temperature", device);
        } else {
          activity.rightButton.setVisibility(View.VISIBLE);
          sensorTempSelected = false;
          sensorTempIcon.setVisibility(View.INVISIBLE);
          tempSensorText.setText(activity.getResources().getString(R.string.sensor_temperature));
        }
      }
    });

    RelativeLayout lowBatteryLayout = (RelativeLayout) rootView.findViewById(R.id.lowBattery);
    sensorLowBatteryCheck = (ImageView) rootView.findViewById(R.id.spuntaLowBattery);

    lowBatteryLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.rightButton.setVisibility(View.VISIBLE);
        if (!sensorLowBatterySelected) {
          // Selecting battery clears the temperature option first.
          resetTemperatureSensorViews();
          sensorLowBatterySelected = true;
          sensorLowBatteryCheck.setVisibility(View.VISIBLE);
          markChanged();
        } else {
          sensorLowBatteryCheck.setVisibility(View.INVISIBLE);
          sensorLowBatterySelected = false;
        }

      }
    });
  }

  /**
   * Clears both temperature sensor options and resets the label to the sensor temperature string.
   */
  private void resetTemperatureSensorViews() {
    sensorTempSelected = false;
    sensorTempIcon.setVisibility(View.INVISIBLE);
    tempSensorText.setText(activity.getResources().getString(R.string.sensor_temperature));
    sensorLowBatteryCheck.setVisibility(View.INVISIBLE);
    sensorLowBatterySelected = false;
  }

  private void showConditionDialog(final String selectorName, final SmartDevice device) {

    final Dialog dialog = new Dialog(activity);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    Window window = dialog.getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.dimAmount = 0.7f;
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.copyFrom(window.getAttributes());
    window.setAttributes(params);
    dialog.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);
    CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);
    final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
    final NumberPicker temperature = (NumberPicker) dialog.findViewById(R.id.temperature);
    // Humidity uses a plain 0 to 100 picker whose value is stored as is; every other selector gets
    // a temperature picker whose positions are offsets from a minimum.
    if (selectorName.equalsIgnoreCase("humidity")) {
      temperature.setMaxValue(100);
      temperature.setMinValue(0);
    } else {
      setupTemperaturePicker(device, temperature);
    }
    aboveBelow.setMinValue(0);
    aboveBelow.setMaxValue(1);
    String[] aboveBelowLabels = new String[]{getResources().getString(R.string.below_tricks),
            getResources().getString(R.string.above_tricks)};
    aboveBelow.setDisplayedValues(aboveBelowLabels);
    aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    temperature.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setDividerColor(temperature, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
    Utils.setNumberPickerTextColor(temperature, getResources().getColor(R.color.grey_gideon));
    closeDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dispatch is by device type and then by selector. Air monitor, temperature sensor,
        // radiator valve, motion sensor and air conditioner clear their competing options first;
        // smoke alarm, flood sensor, door window sensor and water heater only write the
        // temperature. A type or selector not matched writes nothing, but offline is still cleared
        // and the dialog still closes.
        switch (device.getType()) {
          case "Smoke Alarm":
            if (selectorName.equals("temperature")) {
              updateIndoorSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Air Monitor":
            resetAirMonitorViews();
            switch (selectorName) {
              case "ext_temperature":
                updateOutdoorTemperature(aboveBelow, temperature);
                break;
              case "temperature":
                updateAirMonitorTemperature(aboveBelow, temperature);
                break;
              case "humidity":
                updateHumidityCondition(aboveBelow, temperature);
                break;
            }
            break;
          case "Temperature Sensor":
            resetTemperatureSensorViews();
            if (selectorName.equals("temperature")) {
              updateIndoorTemperature(aboveBelow, temperature);
            }
            break;
          case "Flood Sensor":
            if (selectorName.equals("temperature")) {
              updateFloodSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Radiator Valve":
            resetTemperatureTargets();
            switch (selectorName) {
              case "ambient":
                setAmbientTemperature(aboveBelow, temperature);
                break;
              case "target":
                updateRadiatorTargetTemperature(aboveBelow, temperature);
                break;
            }
            break;
          case "Motion Sensor":
            resetBatteryMovement();
            if (selectorName.equals("temperature")) {
              updateMotionSensorTemperature(aboveBelow, temperature);
            }
            break;
          case "Door Window Sensor":
            if (selectorName.equals("temperature")) {
              updateDoorWindowTemperature(aboveBelow, temperature);
            }
            break;
          case "Water Heater":
            if (selectorName.equals("temperature")) {
              updateTargetTemperature(aboveBelow, temperature);
            }
            break;
          case "Air Conditioner":
            resetAmbientTarget();
            switch (selectorName) {
              case "ambient":
                setAcAmbientTemperature(aboveBelow, temperature);
                break;
              case "target":
                setAcTargetTemperature(aboveBelow, temperature);
                break;
            }
            break;
        }
        // Shown and cleared for every confirmed dialog, whichever branch ran.
        activity.rightButton.setVisibility(View.VISIBLE);
        markChanged();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

        // The stored value is always in Celsius; the label shows the value in the user's unit.
        private void updateIndoorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                         NumberPicker indoorTemperatureValueNumberPicker) {
        // Example: a picker showing 21 with Celsius stores "21" and labels "21°"; with Fahrenheit
        // a picker showing 70 stores convertFahrenheitToCelsius(70) and labels "70°", since the
        // shown number is the picker value plus the matching large-range minimum.
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            tempSensorDirection = "below";
        } else {
            tempSensorDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            tempSensorValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            tempSensorValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (tempSensorDirection.equalsIgnoreCase("above")) {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (tempSensorDirection.equalsIgnoreCase("above")) {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                tempSensorText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // The flag set here makes buildCondition's temperature sensor branch send the temperature
        // parameter.
        sensorTempSelected = true;
        sensorTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the water heater set point fields, read by buildCondition's set_point branch, using
     * the same picker conversion as updateIndoorTemperature.
     */
    private void updateTargetTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                         NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            setPointDirection = "below";
        } else {
            setPointDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            setPointValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            setPointValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (setPointDirection.equalsIgnoreCase("above")) {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (setPointDirection.equalsIgnoreCase("above")) {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                setPointText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // targetCheck is the set point check of the water heater layout at this point.
        targetTemperatureSelected = true;
        targetCheck.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the smoke alarm temperature fields; buildCondition checks indoorTempSelected before
     * the smoke alarm spinners.
     */
    private void updateIndoorSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            indoorDirection = "below";
        } else {
            indoorDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            indoorTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            indoorTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (indoorDirection.equalsIgnoreCase("above")) {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (indoorDirection.equalsIgnoreCase("above")) {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                indoorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // indoorTempCheck is bound by setupSmokeAlarmLayout, the only layout that reaches this
        // method.
        indoorTempSelected = true;
        indoorTempCheck.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the air monitor indoor temperature fields; showConditionDialog has already cleared the
     * other air monitor options.
     */
    private void updateAirMonitorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            airMonitorDirection = "below";
        } else {
            airMonitorDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            airMonitorValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            airMonitorValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (airMonitorDirection.equalsIgnoreCase("above")) {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (airMonitorDirection.equalsIgnoreCase("above")) {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                airMonitorTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        airMonitorTempVisible = true;
        airMonitorTempIcon.setVisibility(View.VISIBLE);
    }
    private void updateHumidityCondition(NumberPicker humidityComparisonNumberPicker,
                                         NumberPicker humidityPercentNumberPicker) {
        // Index 0 of the comparison picker shows the below string, as in every dialog here.
        if (humidityComparisonNumberPicker.getValue() == 0) {
            humidityDirection = "below";
        } else {
            humidityDirection = "above";
        }

        // Stored as the raw percentage: picking 45 stores "45" and the label ends in "45%".
        humidityValue = String.valueOf(humidityPercentNumberPicker.getValue());

        if (humidityDirection.equalsIgnoreCase("above")) {
            humidityText.setText(getResources()
                    .getString(R.string.humidity__)
                    + " "
                    + activity.getString(R.string.above)
                    + " "
                    + (humidityValue) + "%");
        } else {
            humidityText.setText(getResources()
                    .getString(R.string.humidity__)
                    + " "
                    + activity.getString(R.string.below)
                    + " "
                    + (humidityValue) + "%");
        }
        humiditySelected = true;
        humidityIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the outdoor temperature fields read by buildCondition's ext_temperature branch,
     * converting the same way as the indoor updates.
     */
    private void updateOutdoorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            extTempDirection = "below";
        } else {
            extTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            extTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            extTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (extTempDirection.equalsIgnoreCase("above")) {
                outdoorTempText.setText(getResources()
                        .getString(R.string.outdoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                outdoorTempText.setText(getResources()
                        .getString(R.string.outdoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (extTempDirection.equalsIgnoreCase("above")) {
                outdoorTempText.setText(getResources()
                        .getString(R.string.outdoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                outdoorTempText.setText(getResources()
                        .getString(R.string.outdoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        extTempEnabled = true;
        outdoorTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the flood sensor temperature fields; battery and alarm are not cleared here.
     */
    private void updateFloodSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            floodTempDirection = "below";
        } else {
            floodTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            floodTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            floodTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (floodTempDirection.equalsIgnoreCase("above")) {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (floodTempDirection.equalsIgnoreCase("above")) {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                floodTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        floodTempEnabled = true;
        floodTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Fills motionValue and motionDirection and sets indoorTemperatureSelected, the flag
     * buildCondition checks first for motion sensors.
     */
    private void updateMotionSensorTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            motionDirection = "below";
        } else {
            motionDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            motionValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            motionValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (motionDirection.equalsIgnoreCase("above")) {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (motionDirection.equalsIgnoreCase("above")) {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                motionTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        indoorTemperatureSelected = true;
        indoorTemperatureCheck.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the door window temperature fields; the spinners, alarm and battery are left as they
     * were.
     */
    private void updateDoorWindowTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            doorTempDirection = "below";
        } else {
            doorTempDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            doorTempValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            doorTempValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (doorTempDirection.equalsIgnoreCase("above")) {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (doorTempDirection.equalsIgnoreCase("above")) {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                doorWindowTempText.setText(getResources()
                        .getString(R.string.indoor_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        doorTempEnabled = true;
        doorWindowTempIcon.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the radiator target fields read by buildCondition's target branch;
     * resetTemperatureTargets has already cleared the ambient option.
     */
    private void updateRadiatorTargetTemperature(NumberPicker indoorTemperatureComparisonNumberPicker,
                                          NumberPicker indoorTemperatureValueNumberPicker) {
        if (indoorTemperatureComparisonNumberPicker.getValue() == 0) {
            radiatorTargetDirection = "below";
        } else {
            radiatorTargetDirection = "above";
        }
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            radiatorTargetValue = String.valueOf(
                    indoorTemperatureValueNumberPicker.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
        } else {
            radiatorTargetValue = String.valueOf(DeviceType
                    .convertFahrenheitToCelsius(indoorTemperatureValueNumberPicker.getValue()
                            + (DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE)));
        }

        if (container.getTemperatureUnit().equals("c")) {

            if (radiatorTargetDirection.equalsIgnoreCase("above")) {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue() +
                        DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            } else {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
            }
        } else {
            if (radiatorTargetDirection.equalsIgnoreCase("above")) {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.above)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            } else {
                targetRadiatorText.setText(getResources()
                        .getString(R.string.target_temperature)
                        + " "
                        + activity.getString(R.string.below)
                        + " "
                        + (indoorTemperatureValueNumberPicker.getValue()
                        + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
            }
        }
        // The check is shown only after both the value and the label have been written.
        spuntaTarget.setVisibility(View.VISIBLE);
        targetRadiatorSelected = true;
    }


	/**
	 * Fills the radiator ambient fields read by buildCondition's ambient branch, with the same
	 * Celsius storage and user-unit label as the other temperature updates.
	 */
	private void setAmbientTemperature(NumberPicker aboveBelow, NumberPicker temperature) {

		if (aboveBelow.getValue() == 0) {
			ambientDirection = "below";
		} else {
			ambientDirection = "above";
		}

		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			ambientRadiatorValue = String.valueOf(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			ambientRadiatorValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		if (container.getTemperatureUnit().equals("c")) {
			if (ambientDirection.equalsIgnoreCase("above")) {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (ambientDirection.equalsIgnoreCase("above")) {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText2.setText(getResources().getString(R.string.ambient_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}

		spuntaAmbient.setVisibility(View.VISIBLE);
		ambientRadiatorSelected = true;
	}

	/**
	 * Fills ambientOperatorAC and acAmbientValue, sets acAmbientEnabled and writes the
	 * outdoor-temperature label. Conversion is the same as in setAmbientTemperature.
	 */
	private void setAcAmbientTemperature(NumberPicker aboveBelow, NumberPicker temperature) {

		if (aboveBelow.getValue() == 0) {
			ambientOperatorAC = "below";
		} else {
			ambientOperatorAC = "above";
		}

		// acAmbientValue is read by buildCondition's ambient branch for air conditioners and
		// restored by applyState's ambient branch.
		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			acAmbientValue = String.valueOf(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			acAmbientValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		if (container.getTemperatureUnit().equals("c")) {
			if (ambientOperatorAC.equalsIgnoreCase("above")) {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (ambientOperatorAC.equalsIgnoreCase("above")) {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				ambientTemperatureText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}
		acAmbientEnabled = true;
		ambientCheck.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills outdoorLowDirection and outdoorLowValue, the pair buildCondition sends as the target
	 * parameter for air conditioners, converting the picker the same way as the other temperature
	 * updates.
	 */
	private void setAcTargetTemperature(NumberPicker aboveBelow, NumberPicker temperature) {

		if (aboveBelow.getValue() == 0) {
			outdoorLowDirection = "below";
		} else {
			outdoorLowDirection = "above";
		}

		if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
			outdoorLowValue = String.valueOf(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
		} else {
			outdoorLowValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE));
		}

		if (container.getTemperatureUnit().equals("c")) {
			if (outdoorLowDirection.equalsIgnoreCase("above")) {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			} else {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE) + "\u00B0");
			}
		} else {
			if (outdoorLowDirection.equalsIgnoreCase("above")) {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.above) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			} else {
				outdoorLowText.setText(getResources().getString(R.string.outdoor_temperature) + " " + activity.getString(R.string.below) + " " + (temperature.getValue() + DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE) + "\u00B0");
			}
		}
		// Target and ambient exclude each other because showConditionDialog calls
		// resetAmbientTarget before this runs.
		acTargetEnabled = true;
		targetCheck.setVisibility(View.VISIBLE);
	}

	private void setupSwitchLayout() {
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Offline leaves the spinner unchanged; buildCondition checks offline first.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		// The switch spinner gets On and Off with a posted default selection of On from
		// setupOnOffAdapter.
		switchOnOffSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		switchOnOffSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
		//fill spinner
		setupOnOffAdapter(switchOnOffSpinner);
	}

	private void setupLockStateSpinner() {

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Same offline toggle as the other spinner layouts.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		lockStateSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		lockStateSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// Locked at index 0 and unlocked at index 1, the order applyState uses.
		spinnerArray.add(getResources().getString(R.string.locked_tricks));
		spinnerArray.add(getResources().getString(R.string.unlocked_tricks));

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		lockStateSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			// Starts true and is cleared after the first delivered event, so only events after the
			// first call markChanged; the save button shows for all of them.
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		lockStateSpinner.setOnItemSelectedListener(secuList);

	}

	private void setupPlugLayout() {

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Same offline toggle as the other spinner layouts.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		plugOnOffSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		plugOnOffSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		setupOnOffAdapter(plugOnOffSpinner);
	}

	private void setupBrightness() {

		// The brightness row is bound before the offline listener; these fields are read by the
		// spinner listener and the brightness dialog.
		brightnessLayout = (RelativeLayout) rootView.findViewById(R.id.selectBrightness);
		brightnessText = (CustomTextViewRegular) rootView.findViewById(R.id.brightnessText);
		brightnessCheck = (ImageView) rootView.findViewById(R.id.spuntaBrightness);

		//off-line layout
		offlineLayout = (RelativeLayout) rootView.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) rootView.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Offline leaves both the spinner and the brightness option as they are;
				// buildCondition checks offline first.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		brightnessSpinner = (Spinner) rootView.findViewById(R.id.spinnerSwitchLock);
		//Set spinner color
		brightnessSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// The literal "On" and "Off" entries are compared case-insensitively with "on" in
		// buildCondition.
		spinnerArray.add("On");
		spinnerArray.add("Off");

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		brightnessSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		brightnessListener = new AdapterView.OnItemSelectedListener() {
			// Same first-event flag as the other on/off listeners.
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;
				//Rimuovo l'eventuale condizione sulla luminosità, se l'utente ne sceglie una diversa
				brightnessEnabled = false;
				brightnessCheck.setVisibility(View.GONE);
				brightnessText.setText(getResources().getString(R.string.brightness));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		brightnessSpinner.setOnItemSelectedListener(brightnessListener);

		brightnessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unselected brightness row opens the dialog; a selected one is cleared.
				// buildCondition uses the brightness option when set and the on/off spinner
				// otherwise.
				if (!brightnessEnabled) {
					showBrightnessDialog();
				} else {

					activity.rightButton.setVisibility(View.VISIBLE);
					brightnessEnabled = false;
					brightnessCheck.setVisibility(View.INVISIBLE);
					brightnessText.setText(getResources().getString(R.string.brightness));
				}
			}

			// Declared inside the click listener, so only the brightness row can open it.
			private void showBrightnessDialog() {
				//show dialog
				final Dialog dialog = new Dialog(activity);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.dimAmount = 0.7f;
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(window.getAttributes());
				window.setAttributes(layoutParams);
				dialog.setContentView(R.layout.dialog_select_temperature_airmonitor_tricks);

				//close
				CustomButtonSemiBold closeDialog = (CustomButtonSemiBold) dialog.findViewById(R.id.closeDialog);

				//Above-Below picker
				final NumberPicker aboveBelow = (NumberPicker) dialog.findViewById(R.id.aboveBelow);
				final NumberPicker brightness = (NumberPicker) dialog.findViewById(R.id.temperature);

				// Brightness is chosen as a whole percentage from 1 to 99.
				brightness.setMinValue(1);
				brightness.setMaxValue(99);
				aboveBelow.setMinValue(0);
				aboveBelow.setMaxValue(1);
				aboveBelow.setDisplayedValues(new String[] {
						getResources().getString(R.string.below_tricks),
						getResources().getString(R.string.above_tricks) });
				aboveBelow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				brightness.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				Utils.setDividerColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
				Utils.setDividerColor(brightness, getResources().getColor(R.color.grey_gideon));

				Utils.setNumberPickerTextColor(aboveBelow, getResources().getColor(R.color.grey_gideon));
				Utils.setNumberPickerTextColor(brightness, getResources().getColor(R.color.grey_gideon));

				closeDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Example: above with 60 stores brightnessDirection "above",
						// brightnessValue "60" and a label ending in "60%".
						if (aboveBelow.getValue() == 0) {
							brightnessDirection = "below";
						} else {
							brightnessDirection = "above";
						}
						brightnessValue = String.valueOf(brightness.getValue());

						if (brightnessDirection.equalsIgnoreCase("above")) {
                            brightnessText.setText(getResources().getString(R.string.brightness_is) + " "+ activity.getString(R.string.above) + " " + brightness.getValue() + "%");
						} else {
                            brightnessText.setText(getResources().getString(R.string.brightness_is) + " "+ activity.getString(R.string.below) + " " + brightness.getValue() + "%");
						}

						//ready to be saved
						brightnessEnabled = true;
						brightnessCheck.setVisibility(View.VISIBLE);
						activity.rightButton.setVisibility(View.VISIBLE);
						markChanged();
						dialog.dismiss();
					}

				});

				dialog.show();
			}
		});
	}

	/**
	 * Used by the garage door and water valve; unlike setupOnOffAdapter it posts no default
	 * selection.
	 */
	private void setupOpenCloseAdapter(final Spinner spinnerLock) {
		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add(getResources().getString(R.string.open_tricks));
		spinnerArray.add(getResources().getString(R.string.closed_tricks));

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		spinnerLock.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			// Same first-event flag as the other spinner listeners.
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		spinnerLock.setOnItemSelectedListener(secuList);
	}


	/**
	 * Used by the switch and the plug; buildCondition reads the chosen text and sends isOn true
	 * only for "on".
	 */
	private void setupOnOffAdapter(final Spinner spinnerLock) {
		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("On");
		spinnerArray.add("Off");

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		spinnerLock.setAdapter(spinnerAdapter);
		// spinner Listener
		AdapterView.OnItemSelectedListener secuList = new AdapterView.OnItemSelectedListener() {
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				activity.rightButton.setVisibility(View.VISIBLE);
				if (!user_interaction) {
					markChanged();
				}
				user_interaction = false;

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		spinnerLock.setOnItemSelectedListener(secuList);

		//select 'ON' by default
		spinnerLock.post(new Runnable() {
			@Override
			public void run() {
				spinnerLock.setSelection(0, true);
			}
		});
	}


	private void setupHomeAlarmLayout(View view, SmartDevice device) {

		//off-line layout
		offlineLayout = (RelativeLayout) view.findViewById(R.id.offlineLayout);
		offlineCheck = (ImageView) view.findViewById(R.id.spuntaOffline);
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// Offline clears the panic mode option but leaves the spinner; buildCondition
				// checks offline first.
				if (!offlineSelected) {
					offlineSelected = true;
					offlineCheck.setVisibility(View.VISIBLE);

					//nascondo le altre code disponibili
					diagnosisEnabled = false;
					panicModeCheck.setVisibility(View.INVISIBLE);
				} else {
					markChanged();
				}
			}
		});

		//Spinner
		homeAlarmSpinner = (Spinner) view.findViewById(R.id.spinnerSecurityLevel);
		//Set spinner color
		homeAlarmSpinner.getBackground().setColorFilter(getResources().getColor(R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

		//fill spinner
		ArrayList<String> spinnerArray = new ArrayList<String>();
		// Entries none, armed, disarmed and night mode give indexes 0 to 3 for applyState's
		// security_level branch.
		spinnerArray.add(activity.getResources().getString(R.string.none));
		spinnerArray.add(getString(R.string.armed));
		spinnerArray.add(getString(R.string.disarmed));
		spinnerArray.add(getString(R.string.night_mode));

		CustomNoDefaultSpinnerAdapter spinnerAdapter = new CustomNoDefaultSpinnerAdapter(activity, R.layout.spinner_layout_tricks, spinnerArray);
		homeAlarmSpinner.setAdapter(spinnerAdapter);
		// spinner Listener
		securityListener = new AdapterView.OnItemSelectedListener() {
			// The save button and markChanged wait for events after the first, unlike most
			// listeners here, which show the button on every event.
			boolean user_interaction = true;

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				if (!user_interaction) {
					markChanged();
					activity.rightButton.setVisibility(View.VISIBLE);
				}
				user_interaction = false;
				//Nascondo le altre code disponibili
				diagnosisEnabled = false;
				panicModeCheck.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

		homeAlarmSpinner.setOnItemSelectedListener(securityListener);

		// Bound after the listeners that use it; they read the field only when an event or click
		// arrives.
		panicModeCheck = (ImageView) view.findViewById(R.id.spuntaPanicMode);
		RelativeLayout panicModeSelection = (RelativeLayout) view.findViewById(R.id.panicMode);
		panicModeSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.rightButton.setVisibility(View.VISIBLE);
				// The spinner is reset to none with its listener detached, since securityListener
				// would otherwise clear the panic mode option being set.
				if (!diagnosisEnabled) {
					//set the value of homealarm spinner to none
					homeAlarmSpinner.setOnItemSelectedListener(null);
					homeAlarmSpinner.setSelection(0);
					homeAlarmSpinner.post(new Runnable() {
						@Override
						public void run() {
							homeAlarmSpinner.setOnItemSelectedListener(securityListener);
						}
					});

					diagnosisEnabled = true;
					panicModeCheck.setVisibility(View.VISIBLE);
					  markChanged();
					
				} else {
					diagnosisEnabled = false;
					panicModeCheck.setVisibility(View.INVISIBLE);
				}
			}
		});

	}



    /**
     * Sets up the indoor temperature, smoke, co2, battery and offline options for the given device.
     */
    private void setupSmokeAlarmLayout(View view, final SmartDevice device) {
        // The temperature row is wired only for one brand; other brands never set
        // indoorTempSelected from this screen.
        final RelativeLayout indoorTemp = view.findViewById(mobile.alfred.com.alfredmobile.R.id.temperature);
        indoorTempText = view.findViewById(mobile.alfred.com.alfredmobile.R.id.textTemperature);
        indoorTempCheck = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaTemperature);


        // se il device è geeny allora devo mostrare il layout con la temperatura interna
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            indoorTemp.setVisibility(View.VISIBLE);
            indoorTemp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!indoorTempSelected) {
                        showConditionDialog("temperature", device);
                    } else {
                        activity.rightButton.setVisibility(View.VISIBLE);
                        indoorTempSelected = false;
                        indoorTempCheck.setVisibility(View.INVISIBLE);
                        indoorTempText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature));

                    }
                }
            });
        }

        // false mentre resetto gli spinner, così il reset non segna una modifica
        final boolean[] changeSpinnerValue = new boolean[1];
        // A one-element array gives the anonymous listeners below a flag they can read and change,
        // since captured locals must stay unchanged.
        changeSpinnerValue[0] = true;



        offlineLayout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.offlineLayout); // layout per l'opzione offline
        offlineCheck = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOffline); // check dell'opzione offline


        final RelativeLayout co2layout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.co2layout);
        RelativeLayout batteryLayout = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerBatteryLayout);


        smokeSpinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerSmokeState);
        co2Spinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerCo2);
        batterySpinner = view.findViewById(mobile.alfred.com.alfredmobile.R.id.spinnerBattery);

        //SETTA IL COLORE ALO SPINNER
        Drawable smokeSpinnerDr = smokeSpinner.getBackground();
        smokeSpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        Drawable co2SpinnerDr = co2Spinner.getBackground();
        co2SpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);
        Drawable batterySpinnerDr = batterySpinner.getBackground();
        batterySpinnerDr.setColorFilter(getResources().getColor(mobile.alfred.com.alfredmobile.R.color.grey_gideon), PorterDuff.Mode.SRC_ATOP);

        // Two brands hide the co2 row and one brand hides both the co2 and battery rows; other
        // brands keep all three spinners.
        switch (device.getBrand()) {
            case "SmartThings":
                co2layout.setVisibility(View.GONE);
                break;
            case "Fibaro":
                co2layout.setVisibility(View.GONE);
                break;
            case "Geeny":
                co2layout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);

                break;
        }


        ArrayList<String> smokeSpinnerArray = new ArrayList<>();
        smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        smokeSpinnerArray.add("Ok");
        if (!device.getBrand().equalsIgnoreCase("Geeny")){// per il geeny niente warning
            smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks));
        }

        smokeSpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency));


        // For the brand without a warning entry the list is none, Ok, emergency, which is why
        // applyState maps emergency to index 2 for it.
        CustomNoDefaultSpinnerAdapter smokeAdapter = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, smokeSpinnerArray);
        smokeSpinner.setAdapter(smokeAdapter);

        AdapterView.OnItemSelectedListener smokeListener = new AdapterView.OnItemSelectedListener() {
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first delivered event is ignored entirely; later ones show the save button
                // and, unless a reset is in progress, clear offline.
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);
                    // Choosing any real smoke state resets battery and co2 to none, so only one
                    // spinner holds a value; choosing none resets nothing.
                    String spinnerValue = (String) smokeSpinner.getSelectedItem();
                    //resetto gli spinner
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks)) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency))) {
                        batterySpinner.setSelection(0);
                        co2Spinner.setSelection(0);
                    }

                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        smokeSpinner.setOnItemSelectedListener(smokeListener);


        final ArrayList<String> co2SpinnerArray = new ArrayList<>();
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        co2SpinnerArray.add("Ok");
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks));
        co2SpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency));


        CustomNoDefaultSpinnerAdapter co2Adapter = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, co2SpinnerArray);
        co2Spinner.setAdapter(co2Adapter);

        AdapterView.OnItemSelectedListener co2Listener = new AdapterView.OnItemSelectedListener() {
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);

                    String spinnerValue = (String) co2Spinner.getSelectedItem();
                    // Choosing a co2 state resets battery and smoke to none, mirroring the smoke
                    // listener.
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.warning_tricks)) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.emergency))) {
                        batterySpinner.setSelection(0);
                        smokeSpinner.setSelection(0);
                    }
                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        co2Spinner.setOnItemSelectedListener(co2Listener);

        final ArrayList<String> batterySpinnerArray = new ArrayList<>();
        batterySpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.none));
        batterySpinnerArray.add("Ok");
        batterySpinnerArray.add(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.low));


        CustomNoDefaultSpinnerAdapter batteryAdapter = new CustomNoDefaultSpinnerAdapter(activity, mobile.alfred.com.alfredmobile.R.layout.spinner_layout_tricks, batterySpinnerArray);
        batterySpinner.setAdapter(batteryAdapter);

        AdapterView.OnItemSelectedListener batteryListener = new AdapterView.OnItemSelectedListener() {
            boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTime) {

                    if (changeSpinnerValue[0]) {// solo se non sto resettando gli spinner
                        markChanged();
                    }
                    activity.rightButton.setVisibility(View.VISIBLE);

                    String spinnerValue = (String) batterySpinner.getSelectedItem();
                    // Choosing a battery state resets smoke and co2 to none.
                    if ((spinnerValue.equalsIgnoreCase("ok")) || spinnerValue.equalsIgnoreCase(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.low))) {
                        smokeSpinner.setSelection(0);
                        co2Spinner.setSelection(0);
                    }
                }
                firstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        batterySpinner.setOnItemSelectedListener(batteryListener);

        // listener del layout per selezionare l'opzione offline
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                // The first click selects offline; a second click clears it through markChanged.
                if (!offlineSelected) { // se non ho già selezionato l'offline
                    offlineSelected = true; // indico che è stato selezionato l'offline

                    offlineCheck.setVisibility(View.VISIBLE); // mostro il check

                    // per il Geeny resetto la condizione sulla temperatura interna
                    if (device.getBrand().equalsIgnoreCase("Geeny")) {
                        indoorTempSelected = false;
                        indoorTempCheck.setVisibility(View.INVISIBLE);
                        indoorTempText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.indoor_temperature));
                    }

                    //resetto lo spinner e i relatvi flag
                    changeSpinnerValue[0] = false;
                    smokeSpinner.setSelection(0);
                    co2Spinner.setSelection(0);
                    batterySpinner.setSelection(0);

                    // riattivo il flag dopo il reset degli spinner
                    final Handler handler = new Handler();
                    // The flag comes back after a fixed 250 ms on the main thread; listener events
                    // delivered later than that will call markChanged again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeSpinnerValue[0] = true;
                        }
                    }, 250);
                } else {
                    markChanged();
                }
            }
        });


    }

    /**
     * Sets up the level temperature, away, off and offline options.
     */

    private void setupThermostatLayout() {
        // These are the same offline views bound in setupSmokeAlarmLayout. Setting the click
        // listener here replaces any listener set there on the same view.
        offlineLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.offlineLayout); // layout per l'opzione offline
        offlineCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOffline); // check dell'opzione offline

        // listener del layout per selezionare l'opzione offline
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                if (!offlineSelected) { // se non ho già selezionato l'offline
                    // Offline clears level, away and off through resetLevelTemperature.
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate
                    offlineCheck.setVisibility(View.VISIBLE); // mostro il check
                    offlineSelected = true; // indico che è stato selezionato l'offline

                } else {
                    markChanged();
                }


            }
        });
        final RelativeLayout desiredTemperature = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.chooseLevelTemperature); // layout per scegliere la temperatura desiderata
        final RelativeLayout awayLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.awayMode); //away mode
        RelativeLayout offLayout = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.off); //off mode
        ambientDefaultText = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.chooseAmbientTemperature); // testo di default
        coolIcon = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaChooseLevel); // check della temperatura desiderata
        awayCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaAway); // check away mode
        offCheck = rootView.findViewById(mobile.alfred.com.alfredmobile.R.id.spuntaOff); // check off mode


        // All three thermostat options start cleared on each bind; applyState may set one
        // afterwards.
        levelSelected = false; // indica se ho selezionato la temperatura desiderata
        awayMode = false; //indica se ho selezionato l'opzione away
        autoMode = false; //indica se ho selezionato l'opzione off


        //METTO IL RELATIVE LAYOUT CHE PERMETTERE DI AGGIUNGERE L'OPZIONE "When Away"
        awayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva

                // Choosing away clears level and off, resets the level label and clears offline;
                // tapping again clears all three options.
                if (!awayMode) {// se non ho ancora selezionato l'opzione awayMode
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate
                    levelSelected = false; // indico che le altre opzioni non sono selezionate

                    autoMode = false; // indico che le altre opzioni non sono selezionate
                    awayMode = true; // indico che l'opzione away è selezionata

                    awayCheck.setVisibility(View.VISIBLE); // mostro il check a fianco della voce selezionata

                    coolIcon.setVisibility(View.INVISIBLE); // nascondo il check della temperatura desiderata
                    offCheck.setVisibility(View.INVISIBLE); // nascondo il check dell'opzione off
                    ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));

                    markChanged();
                } else {// deseleziono l'opzione away
                    levelSelected = false;
                    awayMode = false;
                    autoMode = false;
                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                }

            }
        });


        offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva

                // The off option is tracked by autoMode, which buildCondition turns into isOn
                // equals false.
                if (!autoMode) { // se non ho ancora selezionato quest'opzione
                    resetLevelTemperature(); // resetto i valori di eventualmente altre condizioni precedentemente selezionate

                    levelSelected = false; // indico che le altre opzioni non sono selezionate
                    autoMode = true; // indico che l'opzione è selezionata

                    awayMode = false; // indico che le altre opzioni non sono selezionate

                    awayCheck.setVisibility(View.INVISIBLE); // nascondo il check a fianco dell'away
                    coolIcon.setVisibility(View.INVISIBLE); // nascondo il check della temperatura desiderata

                    offCheck.setVisibility(View.VISIBLE);//mostro il check accanto a off

                    markChanged();
                } else {// deseleziono l'opzione off
                    levelSelected = false;
                    autoMode = false;
                    awayMode = false;

                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                }


            }
        });


        //DIALOG CHE PERMET DI SCEGLIERE LA TEMPERATURA DESIDERATA
        desiredTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected level row opens the seek bar dialog; a selected one clears all
                // three thermostat options.
                if (!levelSelected) {
                    showTemperatureDialog(device);
                } else {//resetto il layout per la scelta della temperatura desiderata
                    activity.rightButton.setVisibility(View.VISIBLE); // mostro il bottone del salva
                    levelSelected = false;
                    awayMode = false;
                    autoMode = false;

                    awayCheck.setVisibility(View.INVISIBLE);
                    coolIcon.setVisibility(View.INVISIBLE);
                    offCheck.setVisibility(View.INVISIBLE);
                    ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));
                }
            }

            private void showTemperatureDialog(SmartDevice device) {

                    final Dialog dialog = new Dialog(activity);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // dimAmount is written into the window's own params object. It takes effect
                    // only when those params, copied into a new params object, are passed to setAttributes.
                    wlp.dimAmount = 0.7f;
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(window.getAttributes());
                    window.setAttributes(params);
                    dialog.setContentView(mobile.alfred.com.alfredmobile.R.layout.dialog_select_temperature_thermostat_tricks);

                    final CustomButtonSemiBold buttonBack = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.closeDialog);
                    final CircularSeekBar seekBar = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.circularSeekBar);

                    // Sets minTemperature, temperatureStep and the seek bar maximum, which both
                    // the change listener and the initial text below depend on.
                    setupTemperatureBar(device, seekBar);
                    final CustomTextViewRegular textView = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.tempTextView);


                    final RadioButton aboveRadioButton = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.radioAbove);
                    final RadioButton belowRadioButton = dialog.findViewById(mobile.alfred.com.alfredmobile.R.id.radioBelow);



                    seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                            // Example: with a 0.5 step, progress 6 adds 3.0 to the minimum; with a
                            // step of 1 it adds 6.
                            double value = minTemperature;
                            value += ((double) progress) * temperatureStep; //prendo il valore che mi serve
                            textView.setText(String.valueOf(value)+ "°"); //lo imposto nel TEXTVIEW

                            selectedTemperature = value;

                        }

                        @Override
                        public void onStartTrackingTouch(CircularSeekBar seekBar) {
                            // Recomputes the temperature from the current progress when a drag
                            // starts, before any change event arrives.
                            selectedTemperature = minTemperature;


                            selectedTemperature += ((double) seekBar.getProgress()) * temperatureStep; //prendo il valore che mi serve


                        }

                        @Override
                        public void onStopTrackingTouch(CircularSeekBar seekBar) {
                        }


                    });

                    buttonBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Resetting first clears every thermostat option, so the level, if
                            // accepted below, is the only one set.
                            resetLevelTemperature();


                            // Above is accepted at any temperature; below is accepted only when
                            // the temperature is not exactly 0. Only this branch closes the
                            // dialog.
                            if (aboveRadioButton.isChecked() || (belowRadioButton.isChecked() && selectedTemperature != 0)) {

                                dialog.dismiss();

                                ambientBelow = belowRadioButton.isChecked();

                                if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                                    // With Celsius the seek bar value is stored as is, for example
                                    // 21.5 stores "21.5"; otherwise it is converted to Celsius
                                    // while the label keeps the user's unit.
                                    ambientValue = String.valueOf(selectedTemperature);

                                    if (ambientBelow) {
                                        ambientDefaultText.setText(getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_below) + " " + selectedTemperature + "°");
                                    } else {
                                        ambientDefaultText.setText(getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_above) + " " + selectedTemperature + "°");
                                    }
                                } else { // converto da fahrenheit a celsius
                                    ambientValue = String.valueOf(DeviceType.convertFahrenheitToCelsius(selectedTemperature));

                                    if (ambientBelow) {
                                        ambientDefaultText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_below) + " " + selectedTemperature + "°");
                                    } else {
                                        ambientDefaultText.setText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.amb_temp_above) + " " + selectedTemperature + "°");
                                    }
                                }
                                levelSelected = true;
                                coolIcon.setVisibility(View.VISIBLE);
                            } else if (aboveRadioButton.isChecked() || belowRadioButton.isChecked()) {
                                new MaterialDialog.Builder(activity)
                                        .title(getResources().getString(mobile.alfred.com.alfredmobile.R.string.error))
                                        .icon(getResources().getDrawable(mobile.alfred.com.alfredmobile.R.drawable.errore))
                                        .content(activity.getString(mobile.alfred.com.alfredmobile.R.string.select_temperature))
                                        .positiveText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.ok))
                                        .show();
                            } else {
                                new MaterialDialog.Builder(activity)
                                        .title(getResources().getString(mobile.alfred.com.alfredmobile.R.string.error))
                                        .icon(getResources().getDrawable(mobile.alfred.com.alfredmobile.R.drawable.errore))
                                        .content(activity.getString(mobile.alfred.com.alfredmobile.R.string.select_above_or_below))
                                        .positiveText(getResources().getString(mobile.alfred.com.alfredmobile.R.string.ok))
                                        .show();
                            }

                            // These run on the error paths too, so offline is cleared even when no
                            // level was accepted.
                            markChanged();
                            activity.rightButton.setVisibility(View.VISIBLE);
                        }
                    });

                    //imposto il valore in base alla posizione sulla circonferenza
                    double value = minTemperature;
                    // The text and selectedTemperature start from the current progress, so
                    // confirming without dragging uses that value.
                    value += ((double) seekBar.getProgress()) * temperatureStep; //prendo il valore che mi serve
                    textView.setText(String.valueOf(value) + "°"); //lo imposto nel TEXTVIEW
                    selectedTemperature = value;
                dialog.show();
            }
        });
    }

    // resetta le opzioni del livello di temperatura, away e off
    private void resetLevelTemperature() {
        // Clears level, away and off and restores the level label; used by offline, away, off, the
        // level dialog and applyState's thermostat isOn branch.
        ambientDefaultText.setText(activity.getResources().getString(mobile.alfred.com.alfredmobile.R.string.level_temperature));
        coolIcon.setVisibility(View.GONE);
        awayCheck.setVisibility(View.GONE);
        offCheck.setVisibility(View.GONE);

        autoMode = false;
        levelSelected = false;
        awayMode = false;
    }




    /**
     * Saves the set trick condition and sets it in the current selected trick. If new, adds it to the trick's list of conditions.
     */
    public void saveCondition() {


        // A null result means no option is selected on the screen.
        TrickCondition deviceCondition = buildCondition();// costruisco la device condition


        //se la trick condition selezionata == null allora ne creo una nuova
        TrickCondition2 condition = (activity.selectedCondition != null) ? activity.selectedCondition : new TrickCondition2();

        //se la trick condition è nuova la inizializzo
        if (activity.selectedCondition == null) {
            // A new condition gets a random local id, the trick's id and the "device" condition
            // type.
            condition.setLocalUuid(Utils.randomUuid());


            condition.setTrickId(activity.trick.getId());


            condition.setConditionType("device");


        }

        // The home id is rewritten with the current home for new and edited conditions alike.
        condition.setHomeId(activity.appContainer.getCurrentHomeId());

        if (deviceCondition != null) {

            condition.setDeviceCondition(deviceCondition);


            if (activity.selectedCondition == null)//new condition
            {
                // A new condition is added to the trick's list and passed to addConditionToRule.
                activity.trick.getConditions().add(condition);
                activity.addConditionToRule(condition);

            } else if (activity.selectedCondition.getId() != null) { // se la condition ha già un id
                // Only an edited condition with a stored id is queued for update; one without an
                // id is changed in place and queued nowhere.
                activity.conditionsToUpdate.add(condition);
            }


        } else {
            // nessuna condizione impostata: elimino la trick condition
            activity.deleteItem(condition);
        }
    }


    /**
     * Every device branch checks offline first and then returns the first selected option in a
     * fixed order; a branch whose options are all unset falls through to null, as does an unknown
     * type. The spinner branches compare the selected item's text with the same literals or string
     * resources the layouts used.
     */
    public TrickCondition buildCondition() {
        TrickCondition cond;
        switch (device.getType()) {
            case "Light":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                if (brightnessEnabled) {
                    cond.setParameter("brightness");
                    cond.setOperator(brightnessDirection);
                    cond.setValue(brightnessValue);
                    return cond;
                } else {
                    // Any spinner text other than "on", in any case, becomes isOn false.
                    String command = (String) brightnessSpinner.getSelectedItem();
                    if (command.equalsIgnoreCase("on")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("true");
                    } else {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("false");
                    }

                    return cond;
                }
            case "Temperature Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Temperature wins over battery when both flags are set.
                if (sensorTempSelected) {
                    cond.setParameter("temperature");
                    cond.setOperator(tempSensorDirection);
                    cond.setValue(tempSensorValue);
                    return cond;
                } else if (sensorLowBatterySelected) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                }

                break;
            case "Air Conditioner":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // The power spinner wins; its none entry falls through to the mode spinner, then
                // ambient, then target. Example: power none and mode Cool give mode equals
                // cool_only.
                String command = (String) acPowerSpinner.getSelectedItem();
                if (command.equalsIgnoreCase("On")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                } else if (command.equalsIgnoreCase("Off")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                    return cond;
                }

                String mode = (String) acModeSpinner.getSelectedItem();
                if (mode.equalsIgnoreCase("Fan")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("fan_only");
                    return cond;
                } else if (mode.equalsIgnoreCase("Eco")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("auto_eco");
                    return cond;
                } else if (mode.equalsIgnoreCase("Cool")) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("cool_only");
                    return cond;
                }

                if (acAmbientEnabled) {
                    cond.setParameter("ambient");
                    cond.setOperator(ambientOperatorAC);
                    cond.setValue(acAmbientValue);
                    return cond;
                } else if (acTargetEnabled) {
                    cond.setParameter("target");
                    cond.setOperator(outdoorLowDirection);
                    cond.setValue(outdoorLowValue);
                    return cond;
                }

                break;
            case "Flood Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Order is temperature, battery, alarm.
                if (floodTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(floodTempDirection);
                    cond.setValue(floodTempValue);
                    return cond;
                } else if (floodBatteryEnabled) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                } else if (alarmChecked) {
                    cond.setParameter("isAlarm");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                }

                break;
            case "Energy Meter":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Current usage wins when both consumption options are set.
                if (currentConsumptionSelected) {
                    cond.setParameter("watt");
                    cond.setOperator(wattComparison);
                    cond.setValue(wattValue);
                    return cond;
                } else if (allDaySelected) {
                    cond.setParameter("total_day");
                    cond.setOperator(totalDayComparison);
                    cond.setValue(totalDayValue);
                    return cond;
                }

                break;
            case "Motion Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Order is temperature, battery, movement; movement becomes state equals active.
                if (indoorTemperatureSelected) {
                    cond.setParameter("temperature");
                    cond.setOperator(motionDirection);
                    cond.setValue(motionValue);
                    return cond;
                } else if (lowBatterySelected) {
                    cond.setParameter("battery_level");
                    cond.setOperator("below");
                    cond.setValue("10");
                    return cond;
                } else if (movementSelected) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("active");
                    return cond;
                }

                break;
            case "Presence Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // The presence option maps to state equals present, the value applyState checks
                // for.
                if (detectsMovementSelected) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("present");
                    return cond;
                }

                break;
            case "Blind":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // The selected text is compared with the same string resources setupBlindViews put
                // in the list.
                String blindCommand = (String) blindSpinner.getSelectedItem();
                if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                } else if (blindCommand.equalsIgnoreCase(getResources().getString(R.string.partially_open))) {
                    cond.setParameter("status");
                    cond.setOperator("equals");
                    cond.setValue("partially_open");
                    return cond;
                }

                break;
            case "Garage Door":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Only the open and closed strings produce a condition; any other text falls
                // through to null.
                String gdCommand = (String) garageDoorSpinner.getSelectedItem();
                if (gdCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (gdCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                }

                break;
            case "Water Valve":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Same mapping as the garage door: open or closed state.
                String wvCommand = (String) waterValveSpinner.getSelectedItem();
                if (wvCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("open");
                    return cond;
                } else if (wvCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("closed");
                    return cond;
                }

                break;
            case "Lock":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Locked and unlocked strings map to the state parameter; anything else falls
                // through to null.
                String lCommand = (String) lockStateSpinner.getSelectedItem();
                if (lCommand.equalsIgnoreCase(getResources().getString(R.string.locked_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("locked");
                    return cond;
                } else if (lCommand.equalsIgnoreCase(getResources().getString(R.string.unlocked_tricks))) {
                    cond.setParameter("state");
                    cond.setOperator("equals");
                    cond.setValue("unlocked");
                    return cond;
                }

                break;
            case "Door Window Sensor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Order is temperature, alarm, armed spinner, open spinner, battery.
                if (doorTempEnabled) {
                    cond.setParameter("temperature");
                    cond.setOperator(doorTempDirection);
                    cond.setValue(doorTempValue);
                    return cond;
                } else if (doorAlarmEnabled) {
                    cond.setParameter("isAlarm");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                } else {
                    // A none in the armed spinner moves on to the open spinner, and a none there
                    // to the battery flag.
                    String dwsCom = (String) armedSpinner.getSelectedItem();

                    if (dwsCom.equalsIgnoreCase(getString(R.string.armed))) {
                        cond.setParameter("isArmed");
                        cond.setOperator("equals");
                        cond.setValue("true");
                        return cond;
                    } else if (dwsCom.equalsIgnoreCase(getString(R.string.disarmed))) {
                        cond.setParameter("isArmed");
                        cond.setOperator("equals");
                        cond.setValue("false");
                        return cond;
                    } else {
                        String dwsCommand = (String) doorOpenSpinner.getSelectedItem();

                        if (dwsCommand.equalsIgnoreCase(getResources().getString(R.string.open_tricks))) {
                            cond.setParameter("isOpen");
                            cond.setOperator("equals");
                            cond.setValue("true");
                            return cond;
                        } else if (dwsCommand.equalsIgnoreCase(getResources().getString(R.string.closed_tricks))) {
                            cond.setParameter("isOpen");
                            cond.setOperator("equals");
                            cond.setValue("false");
                            return cond;
                        } else if (doorBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        }
                    }
                }

                break;
            case "Air Monitor":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Wind and rain gauges offer their own conditions; any other product is a main station module
                switch (device.getProduct()) {
                    case "NetatmoWindGauge":
                        if (windLowBatterySelected) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (windLevelSelected) {
                            cond.setParameter("wind_strength");
                            cond.setOperator(comparison);
                            cond.setValue(windValue);
                            return cond;
                        }
                        break;
                    case "NetatmoRainGauge":
                        if (rainLowBatterySelected) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (rainLevelSelected) {
                            cond.setParameter("rain");
                            cond.setOperator(aboveBelow);
                            cond.setValue(rainValue);
                            return cond;
                        }
                        break;
                    default:
                        // For station devices the order is outdoor temperature, humidity, battery,
                        // external battery, indoor temperature, noise, co2; noise and co2 use
                        // fixed operators and values.
                        if (extTempEnabled) {
                            cond.setParameter("ext_temperature");
                            cond.setOperator(extTempDirection);
                            cond.setValue(extTempValue);
                            return cond;
                        } else if (humiditySelected) {
                            cond.setParameter("humidity");
                            cond.setOperator(humidityDirection);
                            cond.setValue(humidityValue);
                            return cond;
                        } else if (airBatteryEnabled) {
                            cond.setParameter("battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (extBatteryEnabled) {
                            cond.setParameter("ext_battery_level");
                            cond.setOperator("below");
                            cond.setValue("10");
                            return cond;
                        } else if (airMonitorTempVisible) {
                            cond.setParameter("temperature");
                            cond.setOperator(airMonitorDirection);
                            cond.setValue(airMonitorValue);
                            return cond;
                        } else if (noiseEnabled) {
                            cond.setParameter("noise");
                            cond.setOperator("above");
                            cond.setValue("62");
                            return cond;
                        } else if (co2Enabled) {
                            cond.setParameter("co2");
                            cond.setOperator("above");
                            cond.setValue("2000");
                            return cond;
                        }
                }

                break;
            case "Camera":
                if (offlineSelected) {
                    return offlineCondition();
                }

                // The camera creates a condition only when movement is selected; otherwise it
                // returns null.
                if (cameraMovementEnabled) {
                    cond = newCondition();
                    cond.setParameter("movement");
                    cond.setOperator("equals");
                    cond.setValue("true");
                    return cond;
                }

                break;
            case "Switch":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Any text other than "on" becomes isOn false, so a switch always yields a
                // condition.
                String switchCommand = (String) switchOnOffSpinner.getSelectedItem();
                if (switchCommand.equalsIgnoreCase("on")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                } else {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                }

                return cond;

            case "Smoke Alarm":
                if (offlineSelected) {
                    return offlineCondition();
                }
                cond = newCondition();
                // The temperature option wins over the three spinners.
                if (indoorTempSelected) {
                    cond.setParameter("temperature");
                    cond.setOperator(indoorDirection);
                    cond.setValue(indoorTempValue);
                    return cond;
                }

                // Order is smoke, then co2, then battery; the low entry is sent as battery_state
                // equals replace.
                String state = (String) smokeSpinner.getSelectedItem();

                if (state.equalsIgnoreCase("ok")) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (state.equalsIgnoreCase(activity.getResources().getString(R.string.warning_tricks))) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("warning");
                    return cond;
                } else if (state.equalsIgnoreCase(activity.getResources().getString(R.string.emergency))) {
                    cond.setParameter("smoke_state");
                    cond.setOperator("equals");
                    cond.setValue("emergency");
                    return cond;
                }

                String co2State = (String) co2Spinner.getSelectedItem();

                if (co2State.equalsIgnoreCase("ok")) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (co2State.equalsIgnoreCase(activity.getResources().getString(R.string.warning_tricks))) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("warning");
                    return cond;
                } else if (co2State.equalsIgnoreCase(activity.getResources().getString(R.string.emergency))) {
                    cond.setParameter("co2_state");
                    cond.setOperator("equals");
                    cond.setValue("emergency");
                    return cond;
                }

                String batteryState = (String) batterySpinner.getSelectedItem();

                if (batteryState.equalsIgnoreCase("ok")) {
                    cond.setParameter("battery_state");
                    cond.setOperator("equals");
                    cond.setValue("ok");
                    return cond;
                } else if (batteryState.equalsIgnoreCase(activity.getResources().getString(R.string.low))) {
                    cond.setParameter("battery_state");
                    cond.setOperator("equals");
                    cond.setValue("replace");
                    return cond;
                }

                break;

            case "Home Alarm":
                if (offlineSelected) {
                    return offlineCondition();
                }

                // Night mode is sent as security_level partial; the diagnosis option is read only
                // when the spinner shows none.
                String haCommand = (String) homeAlarmSpinner.getSelectedItem();

                cond = newCondition();

                if (haCommand.equalsIgnoreCase(getString(R.string.armed))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("armed");
                    return cond;
                } else if (haCommand.equalsIgnoreCase(getString(R.string.disarmed))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("disarmed");
                    return cond;
                } else if (haCommand.equalsIgnoreCase(getString(R.string.night_mode))) {
                    cond.setParameter("security_level");
                    cond.setOperator("equals");
                    cond.setValue("partial");
                    return cond;
                } else if (diagnosisEnabled) {
                    cond.setParameter("diagnosis_status");
                    cond.setOperator("equals");
                    cond.setValue("ko");
                    return cond;
                }

                break;

            case "Thermostat":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Order is away, off, level.
                if (awayMode) {
                    cond.setParameter("mode");
                    cond.setOperator("equals");
                    cond.setValue("away");
                    return cond;
                } else if (autoMode) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                    return cond;
                } else if (levelSelected) {
                    // The operator comes from ambientBelow, true only for a below choice.
                    if (ambientBelow) {
                        cond.setOperator("below");
                    } else {
                        cond.setOperator("above");
                    }

                    cond.setParameter("ambient");
                    cond.setValue(ambientValue);

                    return cond;
                }
                break;

            case "Water Heater":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // The set point wins; otherwise the spinner's "On" or "Off" text decides, and
                // anything else falls through to null.
                if (targetTemperatureSelected) {
                    cond.setParameter("set_point");
                    cond.setValue(setPointValue);
                    cond.setOperator(setPointDirection);
                    return cond;
                } else {
                    String wh = (String) waterHeaterSpinner.getSelectedItem();

                    if (wh.equalsIgnoreCase("On")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("true");
                        return cond;
                    } else if (wh.equalsIgnoreCase("Off")) {
                        cond.setParameter("isOn");
                        cond.setOperator("equals");
                        cond.setValue("false");
                        return cond;
                    }
                }

                break;

            case "Radiator Valve":
                if (offlineSelected) {
                    return offlineCondition();
                }

                cond = newCondition();

                // Ambient wins when both radiator options are set.
                if (ambientRadiatorSelected) {
                    cond.setParameter("ambient");
                    cond.setOperator(ambientDirection);
                    cond.setValue(ambientRadiatorValue);
                    return cond;
                } else if (targetRadiatorSelected) {
                    cond.setParameter("target");
                    cond.setOperator(radiatorTargetDirection);
                    cond.setValue(radiatorTargetValue);
                    return cond;
                }

                break;

            case "Plug" :
                if (offlineSelected) {
                    return offlineCondition();
                }

                // The plug reads plugOnOffSpinner, and anything but "on" becomes isOn false.
                String command1 = (String) plugOnOffSpinner.getSelectedItem();

                cond = newCondition();

                if (command1.equalsIgnoreCase("on")) {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("true");
                } else {
                    cond.setParameter("isOn");
                    cond.setOperator("equals");
                    cond.setValue("false");
                }

                return cond;

        }

        // Reached by an unknown type or a branch with nothing selected; saveCondition then deletes
        // the condition.
        return null;
    }

    /**
     * Fills the fields shared by every condition. device and editedTrick must be set before
     * this runs.
     */
    private TrickCondition newCondition() {
        TrickCondition cond = new TrickCondition();
        // Conditions built here are marked as not local.
        cond.setLocal(false);
        cond.setType(device.getType());
        cond.setDeviceId(device.getId());
        cond.setHomeId(homeId);
        cond.setTrickId(editedTrick.getId());
        if (editedCondition != null) {
            // An edited condition keeps its link to the existing trick condition; a new one leaves
            // the id unset.
            cond.setTrickConditionId(editedCondition.getId());
        }
        return cond;
    }

    /**
     * Always isOnline equals false; applyState's isOnline branch restores the offline option from
     * it.
     */
    private TrickCondition offlineCondition() {
        TrickCondition cond = newCondition();
        cond.setParameter("isOnline");
        cond.setOperator("equals");
        cond.setValue("false");

        return cond;
    }

    private void setupTemperatureBar(SmartDevice device, CircularSeekBar bar) {
        if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
            temperatureStep = 0.5;
            // The bounds are read as strings from DevicesSettings and parsed with Integer.valueOf,
            // which throws NumberFormatException for a string that is not a whole number.
            maxTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_C));
            minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_C));
        } else {
            temperatureStep = 1;
            maxTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MAX_F));
            minTemperature = Integer.valueOf((String) DevicesSettings.getValue(device, DevicesSettings.TEMP_MIN_F));
        }

        // The seek bar has one position per step: for example, limits of 10 and 30 with a 0.5 step
        // give a maximum of 40.
        bar.setMax((int) ((maxTemperature - minTemperature) / temperatureStep));
    }

    private void setupTemperaturePicker(SmartDevice device, NumberPicker picker) {
        // Geeny devices get fixed ranges of 10 to 32 for Celsius and 50 to 90 for Fahrenheit.
        // Like other brands, positions are offsets from the large-range minimum, shown by a formatter.
        if (device.getBrand().equalsIgnoreCase("Geeny")) {
            if (container.getTemperatureUnit().equalsIgnoreCase("c")) {
                setupFixedRange(picker, 10, 32, DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE);
            } else {
                setupFixedRange(picker, 50, 90, DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE);
            }
        } else {
            int defaultT = DevicesSettings.DEFAULT_MIN_TEMP_C_LARGE_RANGE;
            int maxT = DevicesSettings.DEFAULT_MAX_TEMP_C_LARGE_RANGE;
            setupPickerRange(picker, defaultT, maxT);
        }
    }

    /**
     * Picker positions run from min minus offset to max minus offset and are shown with the offset
     * added back. NumberPicker rejects negative bounds, so offset must not exceed min.
     */
    private void setupFixedRange(NumberPicker picker, int min, int max, final int offset) {
        picker.setMaxValue(max - offset);
        picker.setMinValue(min - offset);
        picker.setFormatter(value -> Integer.toString(value + offset));
    }

    private void setupPickerRange(NumberPicker picker, int defaultT, int maxT) {
        // The opening position shows 25 for Celsius, and for Fahrenheit it is recomputed below to
        // show 77.
        int start = 25 - defaultT;

        if (container.getTemperatureUnit().equalsIgnoreCase("f")) {
            defaultT = DevicesSettings.DEFAULT_MIN_TEMP_F_LARGE_RANGE;
            maxT = DevicesSettings.DEFAULT_MAX_TEMP_F_LARGE_RANGE;

            start = 77 - defaultT;
        }

        picker.setMinValue(0);
        // Positions run from 0 to the width of the range, each one degree in the user's unit.
        picker.setMaxValue(maxT - defaultT);
        // Set after the range, which would otherwise clamp it to the minimum.
        picker.setValue(start);

        final int minValue = defaultT;

        // Picker positions are offsets from the minimum temperature
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                int temp = value + minValue;
                return Integer.toString(temp);
            }
        });
    }
}
