/*
 * Turns stored trick conditions and actions into short user-facing labels built from Android
 * string resources. The first getTextualParameter maps a condition's parameter name, operator and
 * value to a phrase, sending temperatures through convert when the unit is Fahrenheit.
 * getTextualMethod reads an action's method name and JSON parameter text, tests substrings in a
 * fixed order, and formats fade durations through getValueFade. The second getTextualParameter
 * labels a face-detection record from its JSON. The string constants are the keys and values these
 * matches compare against, and the methods are static and keep no state, so calls need no order.
 */
package mobile.alfred.com.alfredmobile.util;

import android.content.Context;

import mobile.alfred.com.alfredmobile.R;
import mobile.alfred.com.alfredmobile.util.constants.DeviceType;
import mobile.alfred.com.ui.tricks.TricksActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TrickConditionRecord;
import unnamed.SmartDevice;
import unnamed.TrickCondition;
import unnamed.TrickAction;

public class ParametersTricks {

    /**
     * Condition parameter whose presence alone produces the offline label in getTextualParameter,
     * whatever its value.
     */
    public static final String IS_ONLINE = "isOnline";

    /**
     * Condition parameter names and values, compared exactly and case-sensitively through String
     * switches in getTextualParameter; temperature, mode, level and duration also serve as JSON
     * keys read in getTextualMethod.
     */
    public static final String TEMPERATURE = "temperature";
    public static final String AMBIENT = "ambient";
    public static final String SET_POINT = "set_point";
    public static final String TARGET = "target";
    public static final String MODE = "mode";
    /**
     * Action method fragments that getTextualMethod matches with String.contains, so turnOn also
     * matches turnOnAll and turnOnRoom.
     */
    public static final String TURN_ON = "turnOn";
    public static final String TURN_OFF = "turnOff";
    public static final String WATT = "watt";
    public static final String TOTAL_DAY = "total_day";
    public static final String CO2 = "co2";
    public static final String CO_STATE_ALARM = "co2_state";
    public static final String SMOKE_STATE = "smoke_state";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String SET_MODE = "setMode";
    public static final String SET_MODE_ALL = "setModeAll";
    public static final String SET_MODE_ROOM = "setModeRoom";
    public static final String FAN_ONLY = "fan_only";
    public static final String COOL_ONLY = "cool_only";
    public static final String AUTO_ECO = "auto_eco";
    public static final String HUMIDITY = "humidity";
    public static final String AWAY = "away";
    public static final String STATE = "state";
    /**
     * Compared as exact text for boolean-like condition values, so "True" or "1" would not match
     * these cases.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String CLOSE = "close";
    public static final String CLOSED = "closed";
    public static final String PARTIALLY_OPEN = "partially_open";
    public static final String OPEN = "open";
    public static final String STATUS = "status";
    public static final String IS_ALARM = "isAlarm";
    public static final String EMERGENCY = "emergency";
    public static final String OK = "ok";
    public static final String LOW_REPLACE = "replace";
    public static final String WARNING = "warning";
    public static final String BATTERY_LEVEL = "battery_level";
    public static final String BATTERY_LEVEL_EXT = "ext_battery_level";
    public static final String LOW_BATTERY_LEVEL = "10";
    /**
     * Whole-home and per-room method names; each contains a shorter fragment (open, close,
     * turnOff, turnOn, setColors) that getTextualMethod tests, so each shares that fragment's
     * label.
     */
    public static final String OPEN_ALL = "openAll";
    public static final String CLOSE_ALL = "closeAll";
    public static final String OPEN_ROOM = "openRoom";
    public static final String CLOSE_ROOM = "closeRoom";
    public static final String SET_COLORS_ALL = "setColorsAll";
    public static final String SET_COLORS_ROOM = "setColorsRoom";
    public static final String TURN_OFF_ALL = "turnOffAll";
    public static final String TURN_ON_ALL = "turnOnAll";
    public static final String TURN_ON_ROOM = "turnOnRoom";
    public static final String TURN_OFF_ROOM = "turnOffRoom";
    public static final String START_RECORD = "startRecord";
    public static final String STOP_RECORD = "stopRecord";
    public static final String COLOR = "color";
    public static final String COLOR_HSB = "color_hsb";
    public static final String COLOR_XY = "color_xy";
    public static final String RAIN = "rain";
    public static final String LEVEL = "level";
    public static final String BRIGHTNESS = "brightness";
    public static final String INTENSITY = "intensity";
    public static final String DURATION = "duration";
    public static final String EXT_TEMPERATURE = "ext_temperature";
    public static final String WIND = "wind_strength";
    public static final String MOVEMENT = "movement";
    public static final String NOISE = "noise";
    /**
     * The level variants contain setLevel and the temperature variants contain temperature, so
     * getTextualMethod sends the HeatCool names to its first branch and the other temperature
     * names to its second.
     */
    public static final String SET_LEVEL_ALL = "setLevelAll";
    public static final String SET_LEVEL_ROOM = "setLevelRoom";
    public static final String SET_LEVEL = "setLevel";
    public static final String SET_COOL_TEMPERATURE_ALL = "setCoolTemperatureAll";
    public static final String SET_COOL_TEMPERATURE_ROOM = "setCoolTemperatureRoom";
    public static final String SET_COOL_TEMPERATURE = "setCoolTemperature";
    public static final String SET_HEAT_TEMPERATURE_ALL = "setHeatTemperatureAll";
    public static final String SET_HEAT_TEMPERATURE_ROOM = "setHeatTemperatureRoom";
    public static final String SET_HEAT_TEMPERATURE = "setHeatTemperature";
    public static final String SET_HEAT_COOL_TEMPERATURE_ALL = "setHeatCoolTemperatureAll";
    public static final String SET_HEAT_COOL_TEMPERATURE_ROOM = "setHeatCoolTemperatureRoom";
    public static final String SET_HEAT_COOL_TEMPERATURE = "setHeatCoolTemperature";
    public static final String SET_COLORS = "setColors";
    public static final String LOCKED = "locked";
    public static final String UNLOCKED = "unlocked";
    public static final String IS_ARMED = "isArmed";
    public static final String SECURITY_LEVEL = "security_level";
    public static final String ARMED = "armed";
    public static final String DISARMED = "disarmed";
    public static final String PIN = "pin";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String PREVIOUS = "previous";
    public static final String FORWARD = "forward";
    public static final String IS_OPEN = "isOpen";
    /**
     * Operator names; getTextualParameter compares above and below ignoring case and shows every
     * other operator, equals included, as =.
     */
    public static final String EQUALS = "equals";
    public static final String ABOVE = "above";
    public static final String BELOW = "below";
    public static final String IS_ON = "isOn";
    public static final String  DIAGNOSIS_STATUS = "diagnosis_status";
    /**
     * "partial" is matched as a security level value here and as a substring of a raw action value
     * in getTextualMethod.
     */
    public static final String NIGHT_MODE = "partial";
    public static final String BATTERY_STATE = "battery_state";
    public static final String PRESENCE = "present";
    public static final String ACTIVE = "active";
    public static final String KO = "ko";
    public static final String HOME = "home";

    /**
     * Builds the label for one trick condition. sharedDevice may be null and only changes the
     * wording for ext_temperature and unmatched state values; locale is the temperature unit
     * letter, printed upper-cased after the degree sign. The parameter name must be non-null
     * because a switch on a null String throws NullPointerException, and the same holds for the
     * value in every case that switches on it.
     */
    public static String getTextualParameter(Context ctx, TrickCondition parameters, SmartDevice sharedDevice, String locale) {
        String conditionType = parameters.getParameter();
        String condition = parameters.getOperator();
        // Stays empty when the operator is null, which leaves two spaces between label and value
        // in numeric labels. Example: above gives >, below gives <, and equals or any other text
        // gives =.
        String operator = "";
        if (condition != null) {
            if (condition.equalsIgnoreCase("above")) {
                operator = ">";
            } else if (condition.equalsIgnoreCase("below")) {
                operator = "<";
            } else {
                operator = "=";
            }
        }
        String value = parameters.getValue();

        // Unknown parameter names reach the final default and yield an empty string.
        switch (conditionType) {
            case STATUS:
                // Status values are compared exactly; any other text, including open in different
                // letter case, gives an empty string.
                switch (value) {
                    case PARTIALLY_OPEN:
                        return ctx.getResources().getString(R.string.trick_is_partially_open);
                    case CLOSED:
                        return ctx.getResources().getString(R.string.trick_is_closed);
                    case OPEN:
                        return ctx.getResources().getString(R.string.trick_is_open);
                    default:
                        return "";
                }
            // Movement, offline, alarm, CO2, noise, diagnosis and both battery-level conditions
            // ignore operator and value and return a fixed label.
            case MOVEMENT:
                return ctx.getResources().getString(R.string.movement_detected);
            case BRIGHTNESS:
                // Worked example: operator above and value 70 give the brightness label followed
                // by " > 70%"; the value is printed as stored, not parsed.
                return ctx.getResources().getString(R.string.brightness) + " " + operator + " " + value + "%";
            case RAIN:
                return ctx.getResources().getString(R.string.rain_level) + " " + operator + " " + value + "mm/h";
            case WIND:
                return ctx.getResources().getString(R.string.wind_speed) + " " + operator + " " + value + "km/h";
            case IS_ONLINE:
                return ctx.getResources().getString(R.string.offline);
            case WATT:
                return ctx.getResources().getString(R.string.current_usage) + " " + operator + " " + value + "w";
            case TOTAL_DAY:
                // The colon is removed from the resource text so the operator can follow the label
                // directly.
                return ctx.getResources().getString(R.string.trick_total_day_consumption).replace(":", "") + " " + operator + " " + value + "w";
            case IS_ALARM:
                return ctx.getResources().getString(R.string.alarm);
            case EXT_TEMPERATURE:
                // A "Thermostat" (any case) reports its reading as indoor temperature, and every
                // other device type, or a device no longer found, as outdoor.
                if (sharedDevice != null && sharedDevice.getType().equalsIgnoreCase("Thermostat")) {
                    return ctx.getResources().getString(R.string.indoor_temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
                } else {
                    return ctx.getResources().getString(R.string.outdoor_temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
                }
            case HUMIDITY:
                return ctx.getResources().getString(R.string.humidity__) + " " + operator + " " + value + "%";
            // Same temperature pattern as the ext_temperature case and the three cases after this
            // one: Double.parseDouble throws NumberFormatException on non-numeric text, and value
            // 21 with operator below and locale c prints the label then " < 21.0°C", since a
            // double always prints with a decimal part. With locale f the Celsius value first goes
            // through convert.
            case TEMPERATURE:
                return ctx.getResources().getString(R.string.indoor_temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
            case AMBIENT:
                return ctx.getResources().getString(R.string.ambient_temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
            case SET_POINT:
                return ctx.getResources().getString(R.string.temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
            case TARGET:
                return ctx.getResources().getString(R.string.target_temperature) + " " + operator + " " + convert(Double.parseDouble(value), locale) + "°" + locale.toUpperCase();
            case CO2:
                return ctx.getResources().getString(R.string.high_co2_level);
            case NOISE:
                return ctx.getResources().getString(R.string.high_noise);
            case STATE:
                switch (value) {
                    case OPEN:
                        return ctx.getResources().getString(R.string.trick_is_open);
                    case CLOSED:
                        return ctx.getResources().getString(R.string.trick_is_closed);
                    case LOCKED:
                        // locked and unlocked are prefixed with the is label, while presence and
                        // active return their lower-cased phrases alone.
                        return ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.locked_tricks).toLowerCase();
                    case UNLOCKED:
                        return ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.unlocked_tricks).toLowerCase();
                    case PRESENCE:
                        return ctx.getResources().getString(R.string.detects_presence).toLowerCase();
                    case ACTIVE:
                        return ctx.getResources().getString(R.string.detects_movement).toLowerCase();
                    default:
                        // A state value not matched above is labelled by device type; a device
                        // no longer found gets the plain state label.
                        switch (sharedDevice != null ? sharedDevice.getType() : "") {
                            case "Motion Sensor":
                                return ctx.getResources().getString(R.string.detects_movement);
                            case "Presence Sensor":
                                return ctx.getResources().getString(R.string.detects_presence);
                            default:
                                return ctx.getResources().getString(R.string.state);
                        }
                }
            // Only the breaks inside the inner switches leave a matched case; with no break after
            // them control enters the next case label, so the order of these case blocks decides
            // which wording an unmatched value ends up with.
            case IS_ON:
                switch (value) {
                    // Literal "true" and "false" are the same text as the TRUE and FALSE constants
                    // used further down.
                    case "true":
                        return ctx.getResources().getString(R.string.is_on);
                    case "false":
                        return ctx.getResources().getString(R.string.is_off);
                    default:
                        break;
                }
                // other values are described like a smoke state
            case SMOKE_STATE:
                switch (value) {
                    case "ok":
                        return ctx.getResources().getString(R.string.smoke) + " " + ctx.getResources().getString(R.string.is) + " ok";
                    case "warning":
                        return ctx.getResources().getString(R.string.smoke) + " " + ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.warning_);
                    case "emergency":
                        return ctx.getResources().getString(R.string.smoke) + " " + ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.emergency);
                    default:
                        break;
                }
                // other values are described like a CO state
            case CO_STATE_ALARM:
                switch (value) {
                    case "ok":
                        return ctx.getResources().getString(R.string.co_state) + " " + ctx.getResources().getString(R.string.is) + " ok";
                    case "warning":
                        return ctx.getResources().getString(R.string.co_state) + " " + ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.warning_);
                    case "emergency":
                        return ctx.getResources().getString(R.string.co_state) + " " + ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.emergency);
                    default:
                        return ctx.getResources().getString(R.string.external_low_battery);
                }
            case DIAGNOSIS_STATUS:
                return ctx.getResources().getString(R.string.trick_home_alarm_diagnosis_status_not_ok);
            case BATTERY_LEVEL_EXT:
                return ctx.getResources().getString(R.string.external_low_battery);
            case BATTERY_LEVEL:
                return ctx.getResources().getString(R.string.low_battery_);
            case BATTERY_STATE:
                // The ok and replace labels are built from the battery_level resource.
                switch (value) {
                    case OK:
                        return ctx.getResources().getString(R.string.battery_level) + " " + ctx.getResources().getString(R.string.is) + " ok";
                    case LOW_REPLACE:
                        return ctx.getResources().getString(R.string.battery_level) + " " + ctx.getResources().getString(R.string.is) + " " + ctx.getResources().getString(R.string.to_replace);
                    default:
                        break;
                }
                // other values are described like a mode
            case MODE:
                switch (value) {
                    case AWAY:
                        return ctx.getResources().getString(R.string.is_in) + " " + ctx.getResources().getString(R.string.away_mode).toLowerCase();
                    case FAN_ONLY:
                        return ctx.getResources().getString(R.string.is_in) + " " + ctx.getResources().getString(R.string.fan_mode).toLowerCase();
                    case COOL_ONLY:
                        return ctx.getResources().getString(R.string.is_in) + " " + ctx.getResources().getString(R.string.cool_mode).toLowerCase();
                    case AUTO_ECO:
                        return ctx.getResources().getString(R.string.is_in) + " " + ctx.getResources().getString(R.string.eco_mode).toLowerCase();
                    default:
                        break;
                }
                // other values are described like a security level
            case SECURITY_LEVEL:
                switch (value) {
                    case NIGHT_MODE:
                        return ctx.getResources().getString(R.string.security_level) + ": " + ctx.getResources().getString(R.string.partial_);
                    case ARMED:
                        return ctx.getResources().getString(R.string.security_level) + ": " + ctx.getResources().getString(R.string.armed_);
                    case DISARMED:
                        return ctx.getResources().getString(R.string.security_level) + ": " + ctx.getResources().getString(R.string.disarmed_);
                    default:
                        break;
                }
                // other values are described like an armed flag
            case IS_ARMED:
                switch (value) {
                    case TRUE:
                        return ctx.getResources().getString(R.string.armed_);
                    case FALSE:
                        return ctx.getResources().getString(R.string.disarmed_);
                    default:
                        break;
                }
                // other values are described like an open flag
            case IS_OPEN:
                switch (value) {
                    case TRUE:
                        return ctx.getResources().getString(R.string.trick_is_open);
                    case FALSE:
                        return ctx.getResources().getString(R.string.trick_is_closed);
                    default:
                        return ctx.getResources().getString(R.string.trick_home_alarm_diagnosis_status_not_ok);
                }
            default:
                return "";
        }
    }

    /**
     * Returns the Celsius value unchanged unless the unit is f or F, where DeviceType does the
     * conversion; c, an empty string or any other text keep Celsius. locale must be non-null.
     */
    private static double convert(double value, String locale) {
        if (locale.equalsIgnoreCase("f")) {
            return DeviceType.convertCelsiusToFahrenheit(value);
        } else {
            return value;
        }
    }

    /**
     * Builds the label for one trick action. The method name is tested first, in order, with
     * substring checks; only when no method fragment matches is the raw parameter text searched
     * for keywords. A missing method or parameter text is treated as empty, so an action with
     * neither yields an empty string.
     */
    public static String getTextualMethod(Context ctx, TrickAction action, String locale) {
        String method = action.getMethod();
        String _value = action.getParameters();
        // This stays null when the action has no value or its text is not a JSON object.
        JSONObject value = null;
        if (_value != null) {
            try {
                // Text that fails to parse is ignored here; the keyword branches below still
                // search _value as plain text.
                value = new JSONObject(_value);
            } catch (JSONException e) {
            }
        }
        if (_value == null) {
            _value = "";
        }
        if (method == null) {
            method = "";
        }
        // Tested before the temperature branch because every setHeatCool method name also contains
        // temperature, and both compare in lower case. Example: setHeatCoolTemperatureRoom takes
        // this branch, setCoolTemperatureRoom the next.
        if (method.toLowerCase().contains("setheatcool")) {
            double low = 0;
            double hight = 0;
            if (value != null) {
                try {
                    // The temperature key holds JSON object text with low and high numbers; a
                    // missing key or bad text leaves both at 0. Example: low 18 and high 24 with
                    // locale c print "18.0°c" and "24.0°c", the unit letter kept in its given case
                    // here.
                    JSONObject val = new JSONObject(value.getString(TEMPERATURE));
                    low = val.getDouble("low");
                    hight = val.getDouble("high");
                } catch (JSONException e) {
                }
            }
            return ctx.getResources().getString(R.string.set_heat_cool_temperature) + " " + ctx.getResources().getString(R.string.to) + " " +
                    ctx.getResources().getString(R.string.low).toLowerCase() + ": " + convert(low, locale) + "°" + locale + " " +
                    ctx.getResources().getString(R.string.high).toLowerCase() + ": " + convert(hight, locale) + "°" + locale;
        } else if (method.toLowerCase().contains("temperature")) {
            double temp = 0;
            if (value != null) {
                try {
                    // temp stays 0 when the key is absent or not numeric, so the label then shows
                    // 0.0.
                    temp = value.getDouble(TEMPERATURE);
                } catch (JSONException e) {
                }
            }

            return ctx.getResources().getString(R.string.set_temperature_) + " " + ctx.getResources().getString(R.string.to) + " " + convert(temp, locale) + "°" + locale;
        } else if (method.contains(TURN_OFF)) {
            return ctx.getResources().getString(R.string.turn_off);
        } else if (method.contains(TURN_ON)) {
            return ctx.getResources().getString(R.string.turn_on);
        } else if (method.contains(SET_LEVEL)) {
            double level = 0;
            if (value != null) {
                try {
                    // getInt's result is widened into a double, so level 50 prints as "50.0%"; a
                    // missing or non-numeric level leaves 0.0%.
                    level = value.getInt(LEVEL);
                } catch (JSONException e) {
                }
            }
            // action.getType() must be non-null here. A "Music Player" gets the volume
            // wording instead of level.
            if (action.getType().equalsIgnoreCase("Music Player")) {
                return ctx.getResources().getString(R.string.set_volume_at) + " " + level + "%";
            } else {
                return ctx.getResources().getString(R.string.set_level_at) + " " + level + "%";
            }
        } else if (method.contains(CLOSE)) {
            // close is tested before open; neither fragment occurs inside the other, so openAll
            // and closeRoom each reach their own label.
            return ctx.getResources().getString(R.string.close_tricks);
        } else if (method.contains(OPEN)) {
            return ctx.getResources().getString(R.string.to_open_tricks);
        } else if (method.contains(SET_COLORS)) {
            return ctx.getResources().getString(R.string.set_color_);
        } else if (method.contains(START_RECORD)) {
            return ctx.getResources().getString(R.string.start_record_tricks);
        } else if (method.contains(STOP_RECORD)) {
            return ctx.getResources().getString(R.string.stop_record_tricks);
        } else if (_value.contains("panic_on")) {
            return ctx.getResources().getString(R.string.sound_alarm);
        } else if (_value.contains("backlight_intensity")) {
            return ctx.getResources().getString(R.string.set_backlight_intensity);
        } else if (_value.contains("duration_on")) {
            int duration = 0;
            if (value != null) {
                try {
                    // mode holds JSON object text whose duration is a whole number of seconds; a
                    // missing or bad entry leaves 0, which getValueFade shows with its default
                    // label. The fade-off branch below reads it the same way.
                    duration = (new JSONObject(value.getString(MODE))).getInt(DURATION);
                } catch (JSONException e) {
                }
            }
            return ctx.getResources().getString(R.string.fade_on_tricks) + " " + ctx.getResources().getString(R.string.in) + " " + getValueFade(ctx, duration);
        } else if (_value.contains("duration_off")) {
            int duration = 0;
            if (value != null) {
                try {
                    duration = (new JSONObject(value.getString(MODE))).getInt(DURATION);
                } catch (JSONException e) {
                }
            }
            return ctx.getResources().getString(R.string.fade_off_tricks) + " " + ctx.getResources().getString(R.string.in) + " " + getValueFade(ctx, duration);
        } else if (_value.contains(DISARMED)) {
            return ctx.getResources().getString(R.string.disarm);
        } else if (_value.contains(ARMED)) {
            return ctx.getResources().getString(R.string.armed_action);
        } else if (_value.contains("alert")) {
            return ctx.getResources().getString(R.string.set_blink_mode);
        } else if (_value.contains("colorloop_on")) {
            return ctx.getResources().getString(R.string.start_rainbow_mode);
        } else if (_value.contains("colorloop_off")) {
            return ctx.getResources().getString(R.string.stop_rainbow_mode);
        } else if (_value.contains(PLAY)) {
            return ctx.getResources().getString(R.string.play);
        } else if (_value.contains(PAUSE)) {
            return ctx.getResources().getString(R.string.pause);
        } else if (_value.contains(FORWARD)) {
            return ctx.getResources().getString(R.string.next);
        } else if (_value.contains(PREVIOUS)) {
            return ctx.getResources().getString(R.string.previous);
        } else if (_value.contains(FAN_ONLY)) {
            return ctx.getResources().getString(R.string.set_fan_mode);
        } else if (_value.contains(COOL_ONLY)) {
            return ctx.getResources().getString(R.string.set_cool_mode);
        } else if (_value.contains(AUTO_ECO)) {
            return ctx.getResources().getString(R.string.set_eco_mode);
        } else if (_value.contains(HOME)) {
            return ctx.getResources().getString(R.string.at_home_);
        } else if (_value.contains(AWAY)) {
            return ctx.getResources().getString(R.string.away_);
        } else if (_value.contains(NIGHT_MODE)) {
            return ctx.getResources().getString(R.string.night_mode);
        } else if (_value.contains(ARMED)) {
            return ctx.getResources().getString(R.string.armed_action);
        } else if (_value.contains(DISARMED)) {
            return ctx.getResources().getString(R.string.disarmed_action);
        } else {
            return "";
        }
    }

    /**
     * Maps a fade duration in seconds to a label: 5, 15, 30 and 60 stay in seconds, and 300, 600,
     * 900, 1800 and 2700 become 5, 10, 15, 30 and 45 minutes. Every other value, 0 and 3600
     * included, gives 60 minutes. Example: 900 gives "15 " followed by the minutes resource.
     */
    private static String getValueFade(Context context, int duration) {
        Log.e("getValueFade", "" + duration);
        switch (duration) {
            case 5:
                return "5 " + context.getResources().getString(R.string.seconds);
            case 15:
                return "15 " + context.getResources().getString(R.string.seconds);
            case 30:
                return "30 " + context.getResources().getString(R.string.seconds);
            case 60:
                return "60 " + context.getResources().getString(R.string.seconds);
            case 300:
                return "5 " + context.getResources().getString(R.string.minutes);
            case 600:
                return "10 " + context.getResources().getString(R.string.minutes);
            case 900:
                return "15 " + context.getResources().getString(R.string.minutes);
            case 1800:
                return "30 " + context.getResources().getString(R.string.minutes);
            case 2700:
                return "45 " + context.getResources().getString(R.string.minutes);
            default:
                return "60 " + context.getResources().getString(R.string.minutes);
        }
    }

    /**
     * Labels a face-detection condition from its JSON parameters: type unknown gives the
     * unknown-face label and type person returns the record's pseudo field as is. Any other type,
     * a missing type or pseudo key, or text that is not a JSON object ends at the empty string.
     * context is used only for its resources.
     */
    public static String getTextualParameter(TricksActivity context, TrickConditionRecord connectedObject) {
        String value = connectedObject.getJsonParams();
        try {
            JSONObject object = new JSONObject(value);
            String type = object.getString("type");
            // The switch has no default, so an unmatched type drops out of the try and reaches the
            // final return.
            switch (type) {
                case "unknown":
                    return context.getResources().getString(R.string.unknown_face_detected);
                case "person":
                    return object.getString("pseudo");
            }

        } catch (JSONException e) {
        }

        return "";
    }
}
