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

/**
 * Detail screen for one device condition inside the tricks flow. It reads all of its state from
 * the hosting TricksActivity, so it can only be shown inside that activity.
 */
public class DeviceConditionDetailFragment extends Fragment {

    public interface Callback {
    }

    private RelativeLayout conditionContainer;
    private RelativeLayout offlineLayout;
    private RelativeLayout brightnessLayout;
    private CustomTextViewRegular statusText, indoorTempLabel, extTempText, radiatorAmbientText;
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
    private Spinner lockSwitchSpinner;
    private Spinner openCloseSpinner;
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

    private Callback listener;
    private TricksActivity activity;
    private Trick conditionHelper;
    private SmartDevice device;
    private String homeId;
    private Container container;
    private String accessoryName;
    private String conditionValue;
    private String brightnessValue;
    private String aboveBelow = "below";
    private String windValue;
    private String rainValue;
    private String brightnessDirection;
    private String totalDayValue;
    private String wattValue;
    /**
     * Comparison fields hold "below" or another word. comparisonLabel shows every value other than
     * "below" as "above".
     */
    private String windComparison = "below";
    private String rainComparison = "below";
    /**
     * Thresholds are kept as strings and start at "10". humidityValue is the one value that starts
     * at "0".
     */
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
    private TrickCondition2 conditionEditor;
    private boolean offlineSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them accessoryName and conditionValue stay null.
        if (getArguments() != null) {
            accessoryName = getArguments().getString("param1");
            conditionValue = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_selected_device_if, container, false);
        statusText = (CustomTextViewRegular) view.findViewById(R.id.nameDevice);
        conditionContainer = (RelativeLayout) view.findViewById(R.id.detailLayout);

        // This cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (TricksActivity)getActivity();
        conditionHelper = activity.trick;
        device = activity.currentDevice;
        conditionEditor = activity.selectedCondition;
        this.container = activity.appContainer;
        // Precondition: activity.currentDevice must be set before this view is created, or
        // getName() fails on null.
        statusText.setText(device.getName());
        setLayout();
        homeId  = this.container.getCurrentHomeId();
        // A non-null selected condition means an existing condition is being edited rather than a
        // new one created.
        if (conditionEditor  !=  null) {
            // The Handler is created on the UI thread here, so it posts to the main looper.
            // applyState() therefore runs on the UI thread, at least 20 ms after onCreateView has
            // returned the view.
            Handler handler =  new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyState();
                    // For templates, the right button is shown only while the condition has no
                    // home id yet.
                    if ((activity.isTemplate) && (activity.selectedCondition.getHomeId() == null)) {
                        activity.rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 20);
            // The title changes right away. The state restore waits for the delayed post.
            activity.titleView.setText(getResources().getString(R.string.edit_condition));
        }
        return  view;
    }

    /**
     * Maps a stored comparison word to its display string. The match ignores case, so "Below" and
     * "BELOW" give the below label. Any other value, including an unexpected one, gives the above
     * label. A null argument throws NullPointerException.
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

}
