/*
 * Reads device capabilities and value ranges from the JSON text returned by
 * SmartDevice.getSettings, using the string constants declared here as keys. checkProperty answers
 * yes/no flags, and getValue returns a setting's value as text. Both treat a missing key, a JSON
 * null or unparseable settings as absent. The integer constants give fallback temperature ranges
 * in Celsius and Fahrenheit for callers to use when a device sets none.
 */
package mobile.alfred.com.alfredmobile.util;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SmartDevice;

public class DevicesSettings {

	/** settings for has condition... **/
	public static String HAS_WATT = "has_watt";
	public static String HAS_LEVEL = "has_level";
	public static String HAS_DURATION = "has_duration";
	public static String HAS_RAINBOW = "has_rainbow";
	public static String HAS_BACKLIGHT = "has_backlight";
	public static String HAS_ALERT = "has_alert";

	/** settings for device color model values **/
	public static String COLOR_MODEL = "color_model";
	public static String KELVIN_MIN = "kelvin_min";
	public static String KELVIN_MAX = "kelvin_max";

	/** settings for temperature units values **/
	public static String TEMP_MIN_C = "temp_min_c";
	public static String TEMP_MAX_C = "temp_max_c";
	public static String TEMP_MIN_F = "temp_min_f";
	public static String TEMP_MAX_F = "temp_max_f";

	/** default value for temperature values **/
	public static int DEFAULT_MIN_TEMP_C_NORMAL_RANGE = 10;
	public static int DEFAULT_MAX_TEMP_C_NORMAL_RANGE = 30;
	public static int DEFAULT_MIN_TEMP_F_NORMAL_RANGE = 50;
	public static int DEFAULT_MAX_TEMP_F_NORMAL_RANGE = 86;

	/**
	 * The two large ranges also match: -30 °C equals -22 °F and 50 °C equals 122 °F.
	 */
	public static int DEFAULT_MIN_TEMP_C_LARGE_RANGE = -30;
	public static int DEFAULT_MAX_TEMP_C_LARGE_RANGE = 50;
	public static int DEFAULT_MIN_TEMP_F_LARGE_RANGE = -22;
	public static int DEFAULT_MAX_TEMP_F_LARGE_RANGE = 122;

	/** supported features for specific devices **/
	public static String CONDITION_SUPPORT = "condition_support";
	public static String ACTION_SUPPORT = "action_support";

	/** heating and cooling features **/
	public static String CAN_COOL = "can_cool";
	public static String CAN_HEAT = "can_heat";
	public static String CAN_HEAT_COOL = "can_heat_cool";
	public static String COOL_TEMP_MIN_C = "cool_temp_min_c";
	public static String COOL_TEMP_MAX_C = "cool_temp_max_c";
	public static String COOL_TEMP_MIN_F = "cool_temp_min_f";
	public static String COOL_TEMP_MAX_F = "cool_temp_max_f";
	
	public static boolean checkProperty(SmartDevice device, String property){
		
		String settings = device.getSettings();
		try {
			/** Get the settings **/
			JSONObject json = new JSONObject(settings);
			
			/** check the property **/
			if(!json.has(property) || json.isNull(property)){
				return false;
			} else {
				String value = json.getString(property);
				// getString turns a JSON boolean into text, so both true and "TRUE" count as true.
				// Any other value, such as "1" or "yes", gives false.
				return (value.equalsIgnoreCase("true") ? true : false);
			}
		} catch (JSONException e) {
			return false;
		}
	}
	
	public static Object getValue(SmartDevice device, String property){
		
		String settings = device.getSettings();
		try {
			/** Get the settings **/
			JSONObject json = new JSONObject(settings);
			
			/** check the property **/
			if(!json.has(property) || json.isNull(property)){
				return null;
			} else {
				// getString turns numbers into text, so {"kelvin_min":2700} returns the String
				// "2700", and callers must parse it. A missing key, JSON null or unparseable
				// settings give null.
				Object value = json.getString(property);
				return value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
