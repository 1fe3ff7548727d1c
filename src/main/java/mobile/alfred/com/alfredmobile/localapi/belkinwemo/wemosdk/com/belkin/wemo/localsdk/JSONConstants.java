/*
 * Holds the key names used to read and write WeMo JSON data, in groups for Insight power readings,
 * configuration, formatted Insight display values, device details, access points, home and key
 * pairing, firmware updates, and raw state and power values. Keys are matched exactly, so a parser
 * must use these strings with their case and spelling as they stand.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk;

/**
 * WeMo SDK constants for JSON parsing 
 */
public class JSONConstants
{
	/**
	 * These Insight keys, like the other groups not marked final, are mutable static fields, so
	 * any code can reassign them at run time and change the lookups for every user.
	 */
	public static  String INSIGHT_TTTON =                   "tttOn";
	public static  String INSIGHT_ON_FOR =                   "onFor";
  public static  String INSIGHT_POWER_THRESHOLD =          "powerThreshold";

  /**
   * These keys hold energy and time totals, such as usage over the past fourteen days and today's
   * total.
   */
  public static  String INSIGHT_PAST_14_DAYS_KWH =          "past14DaysKwh";
  public static  String INSIGHT_TODAY_TOTAL_KWH =          "todayTotalKwh";
  public static  String INSIGHT_PAST_14_TOTAL_TIME =          "past14TotalTime";
  public static  String INSIGHT_AVG_POWER_ON =          "avgPowerOn";

  //Insight data
  public static  String INSIGHT_STATE_CHANGE_TS =             "stateChangeTS";
  /**
   * These are live readings, the current power draw and the hours connected.
   */
  public static  String INSIGHT_POWER_NOW =                   "powerNow";
  public static  String INSIGHT_HRS_CONNECTED =              "hrsConnected";

	//Config
  public static  String NOTIFY_TYPE =                   "notifyType";
	
	// INSIGHT PARSING CONSTANTS
	public static String SINCE_TEXT =                   "since_text";
	/**
	 * This group uses snake_case keys, unlike the camelCase keys above, so the two sets cannot be
	 * swapped for each other.
	 */
	public static String COST_TODAY_VALUE =             "cost_today_value";
	public static String EST_MONTH_VALUE =              "est_month_value";
	public static String POWER_UNIT =                   "power_unit";
	public static String SINCE_DATE =                   "since_date";
	public static String SINCE_TIME =                   "since_time";
	public static String SINCE_UNIT =                   "since_unit";
	
	/**
	 * Hours and minutes come as separate keys, so a duration such as 2 h 15 min is stored as
	 * on_today_hours 2 and on_today_min 15.
	 */
	public static String ON_TODAY_HOURS =               "on_today_hours";
	public static String ON_TODAY_MIN =                 "on_today_min"; 
	public static String ON_AVG_DAY_HOURS =             "on_avg_day_hours";
	public static String ON_AVG_DAY_MIN =               "on_avg_day_min"; 
	public static String POWER_NOW =                    "power_now"; 
	public static String POWER_AVG =                    "power_avg";
	
	/**
	 * The ENTIRE and FRACT values are spelled "entier" in their strings, and a parser must match
	 * that spelling and not the constant's name.
	 */
	public static String STATE_DURATION_TEXT =          "state_duration_text";
	public static String STATE_DURATION_ENTIRE_UNIT =   "state_duration_entier_unit";
	public static String STATE_DURATION_ENTIRE_VALUE =  "state_duration_entier_value";
	public static String STATE_DURATION_FRACT_UNIT =    "state_duration_fract_unit";
	public static String STATE_DURATION_FRACT_VALUE =   "state_duration_fract_value";
	
	// DEVICE PARSING CONSTANTS
	public static final String STATUS_CODE =            "statusCode";
	/**
	 * Only the device, access-point and pairing groups are final, so these keys cannot be
	 * reassigned.
	 */
	public static final String DEVICE_TYPE =            "type";
	public static final String DEVICE_FRIENDLY_NAME =   "friendlyName";
	public static final String DEVICE_FIRMWARE =        "devicefirmware";
	public static final String DEVICE_UDN =             "udn";
	public static final String DEVICE_ICON_URL =        "iconUrl";
	public static final String DEVICE_MAC_ADDRESS =     "macAddress";
	public static final String DEVICE_PLUGIN_ID =       "pluginId";
	public static final String DEVICE_STATE =           "state";
	
	/**
	 * The access-point keys start with a capital letter, unlike the device keys, and lookups fail
	 * if that case is changed.
	 */
	public static final String AP_SSID =                "SSID";
	public static final String AP_SIGNAL_STRENGTH =     "SignalStrength";
	public static final String AP_CHANNEL =             "Channel";
	public static final String AP_SECURITY_STRENGTH =   "SecurityStrength";
	
	/**
	 * These keys name the home identifier and the key values held for the plug and for the phone.
	 */
	public static final String HOME_ID =                "homeId";
	public static final String PRIVATE_KEY_PLUGIN =     "privateKeyPlugIn";
	public static final String PRIVATE_KEY_PHONE =      "privateKeyPhone";
	
	//Firmware Constants
	public static String NEW_FIRMWARE_VERSION = "newFirmwareVersion";
	/**
	 * The version, URL and signature keys describe one firmware update and are meant to be read
	 * together.
	 */
	public static String NEW_FIRMWARE_URL = "newFirmwareURL";
	public static String NEW_FIRMWARE_SIGNATURE = "newFirmwareSignature";
	
  /**
   * PowerThreshold differs from the earlier powerThreshold key only in its first letter, and
   * because JSON keys are case sensitive the two name different fields.
   */
  public static  String BINARY_STATE =  "BinaryState";
  public static  String INSTANT_POWER =  "InstantPower";
  public static  String NEW_VALUE_POWER_THRESHOLD =  "PowerThreshold";
}
