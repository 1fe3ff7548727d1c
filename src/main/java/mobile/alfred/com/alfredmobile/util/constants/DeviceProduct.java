/*
 * Turns the product identifier a SmartDevice reports into a readable label, and builds a one-entry
 * flag map saying whether a device gets smart management. Both static methods read only the device
 * and arguments passed in, and the class keeps no mutable state. getPrettyProduct tries three
 * routes in order. Geeny products are labelled from the manufacturer field. Exact product strings
 * matching one of the constants below get a fixed label. Anything else is turned into words from
 * its raw identifier. hasSmartManagement decides its flag from the device brand and the isLocal
 * argument.
 */
package mobile.alfred.com.alfredmobile.util.constants;

import java.util.HashMap;
import java.util.Map;

import unnamed.SmartDevice;
import unnamed.StringExtractor;

/**
 * Only static members and compile-time String constants, so there is nothing to construct or
 * initialise before calling either method.
 */
public class DeviceProduct {

    /**
     * Each constant holds the exact product string a device reports, and getPrettyProduct compares
     * it with String.equals, so case and spelling must match character for character. For example,
     * "nestprotect" does not hit NEST_PROTECT and lands in the default branch. Public constants
     * can be referenced from other classes, while private ones are reachable only inside this
     * class, where they serve as case labels.
     */
    public static final String PHILIPS_LIVING_COLORS = "PhilipsLivingColors";
    public static final String NEST_PROTECT = "NestProtect";
    public static final String SMARTER_IKETTLE = "SmarterIKettle";
    public static final String FIBARO_FLOOD_SENSOR = "FibaroFloodSensor";
    public static final String FIBARO_SMOKE_ALARM = "FibaroSmokeAlarm";
    public static final String FIBARO_PLUG = "FibaroPlug";
    public static final String FIBARO_WALL_PLUG = "FibaroWallPlug";
    public static final String FIBARO_BINARY_SWITCH = "FibaroBinarySwitch";
    public static final String NETATMO_WELCOME = "NetatmoWelcome";
    public static final String NETATMO_STATION = "NetatmoStation";
    public static final String NETATMO_MODULE = "NetatmoModule";
    public static final String NETATMO_RAIN_GAUGE =  "NetatmoRainGauge";
    public static final String NETATMO_WIND_GAUGE =  "NetatmoWindGauge";
    public static final String FLIC_BUTTON = "FlicButton";
    private static final String MYFOX_HOME_ALARM = "MyfoxHomeAlarm";
    public static final String WIFIPLUG_POWER = "WifiplugPower";
    private static final String WIFIPLUG_MINI = "WifiplugMini";
    public static final String IP_CAMERA = "IPCamera";
    public static final String FIBARO_SWITCH = "FibaroSwitch";
    public static final String FIBARO_BLIND = "FibaroBlind";
    public static final String FIBARO_MOTION_SENSOR = "FibaroMotionSensor";
    public static final String FIBARO_DOOR_WINDOW_SENSOR = "FibaroDoorWindowSensor";
    public static final String FIBARO_TEMPERATURE_SENSOR = "FibaroTemperatureSensor";
    public static final String MUSAIC_PLAYER = "MusaicPlayer";
    public static final String SONOS_PLAYER = "SonosPlayer";
    public static final String BELKIN_WEMO_DIMMER = "BelkinWemoDimmer";
    public static final String BELKIN_WEMO_SWITCH = "BelkinWemoSwitch";
    public static final String BELKIN_WEMO_INSIGHT = "BelkinWemoInsight";
    public static final String BELKIN_WEMO_LIGHT = "BelkinWemoLight";
    public static final String BELKIN_MOTION_SENSOR = "BelkinMotionSensor";
    public static final String MOTOROLA_FOCUS = "MotorolaFocus";
    /**
     * The switch matches on the value, not the constant's name, so a device whose product is
     * "NetCam" is the one that gets the "Belkin NetCam" label.
     */
    public static final String BELKIN_NETCAM = "NetCam";
    private static final String BELKIN_WEMO_LIGHT_SWITCH = "BelkinWemoLightSwitch";
    private static final String HONEYWELL_LYRIC = "HoneywellLyric";
    private static final String HONEYWELL_WATER_LEAK_DETECTOR = "HoneywellWaterLeakDetector";
    /**
     * The stored value is "IottySmartSwitch", so a product reported as "IottyLightSwitch" would
     * not match this constant.
     */
    private static final String IOTTY_LIGHT_SWITCH = "IottySmartSwitch";
    private static final String IKEA_LIGHT_WHITE = "IkeaTradfriWhiteLight";
    private static final String IKEA_LIGHT_COLOR = "IkeaTradfriColorLight";
    private static final String PHILIPS_HUE_BLOOM = "PhilipsHueBloom";
    private static final String PHILIPS_HUE_BR30_WHITE = "PhilipsHueBR30White";
    private static final String PHILIPS_HUE_LIGHTSTRIP = "PhilipsHueLightstrip";
    private static final String PHILIPS_HUE_SPOT = "PhilipsHueSpot";
    private static final String PHILIPS_HUE_TABLE = "PhilipsHueTable";
    private static final String PHILIPS_HUE_FLOOR = "PhilipsHueFloor";
    private static final String PHILIPS_HUE_CEILING = "PhilipsHueCeiling";
    private static final String PHILIPS_HUE_CEILING_WHITE = "PhilipsHueCeilingWhite";
    /**
     * The value is "PhilipsHuePendant" without the word Candle, yet the switch maps it to a label
     * that does contain "Candle Pendant".
     */
    private static final String PHILIPS_HUE_CANDLE_PENDANT = "PhilipsHuePendant";
    private static final String PHILIPS_HUE_CANDLE_WHITE = "PhilipsHueCandleWhite";
    private static final String PHILIPS_HUE_CANDLE = "PhilipsHueCandle";
    private static final String PHILIPS_HUE_DISNEY = "PhilipsHueDisney";
    private static final String TPLINK_LB100 = "TPLinkLB100";
    private static final String TPLINK_LB110 = "TPLinkLB110";
    private static final String TPLINK_LB120 = "TPLinkLB120";
    private static final String TPLINK_LB130 = "TPLinkLB130";
    private static final String AMAZON_ECHO = "AmazonEcho";
    public static final String TPLINK_HS200 = "TPLinkHS200";
    private static final String TPLINK_HS100 = "TPLinkHS100";
    private static final String TPLINK_HS105 = "TPLinkHS105";
    public static final String TPLINK_HS110 = "TPLinkHS110";
    private static final String ENERGENIE_LIGHT_SWITCH = "EnergenieLightSwitch";
    private static final String ENERGENIE_WALL_PLUG = "EnergenieWallPlug";
    private static final String ENERGENIE_HOME_MONITOR = "EnergenieHomeMonitor";
    private static final String ENERGENIE_OPEN_SENSOR = "EnergenieOpenSensor";
    private static final String ENERGENIE_MOTION_SENSOR = "EnergenieMotionSensor";
    private static final String ENERGENIE_MONITOR = "EnergenieMonitor";
    private static final String ENERGENIE_ADAPTER = "EnergenieAdapter";
    public static final String ENERGENIE_ADAPTER_PLUS = "EnergenieAdapterPlus";
    private static final String ENERGENIE_RADIATOR_VALVE = "EnergenieRadiatorValve";
    private static final String GREENIQ_GARDEN_HUB = "GreenIQGardenHub";
    private static final String WEENECT_CATS = "WeenectCats";
    private static final String INSTEON_THERMOSTAT = "InsteonThermostat";
    private static final String QMOTE_S = "QmoteS";
    private static final String PHILIPS_HUE_SPOT_WHITE = "PhilipsHueSpotWhite";
    private static final String PHILIPS_HUE = "PhilipsHue";
    private static final String OSRAM_PAR16TW = "OsramPAR16TW";
    private static final String OSRAM_LIGHTIFY_CLASSIC_A_RGBW = "OsramLightifyClassicARGBW";
    private static final String OSRAM_LIGHTIFY_CLASSIC_A_TW = "OsramLightifyClassicATW";
    private static final String OSRAM_LIGHTIFY_CLASSIC_A_W = "OsramLightifyClassicAW";
    private static final String OSRAM_LIGHTIFY_CLASSIC_B_TW = "OsramLightifyClassicBTW";
    private static final String PHILIPS_HUE_WHITE_AMBIANCE = "PhilipsHueWhiteAmbiance";
    private static final String PHILIPS_HUE_WALL_WASHER_WHITE = "PhilipsHueWallWasherWhite";
    private static final String PHILIPS_LUX = "PhilipsLux";
    /**
     * The value is "GELight", with no Philips prefix, and the switch turns it into "GE Light".
     */
    private static final String PHILIPS_GE = "GELight";
    private static final String PHILIPS_HUE_GO = "PhilipsHueGo";
    private static final String PHILIPS_HUE_IRIS = "PhilipsHueIris";
    private static final String PHILIPS_HUE_DOWNLIGHT = "PhilipsHueDownlight";
    private static final String PHILIPS_HUE_FLOOR_WHITE = "PhilipsHueFloorWhite";
    private static final String PHILIPS_HUE_TABLE_WHITE = "PhilipsHueTableWhite";
    private static final String PHILIPS_HUE_BR30 = "PhilipsHueBR30";
    private static final String SMARTTHINGS_SWITCH = "SmartThingsSwitch";
    private static final String SMARTTHINGS_LOCK = "SmartThingsLock";
    private static final String SMARTTHINGS_PLUG = "SmartThingsPlug";
    private static final String SMARTTHINGS_LIGHT = "SmartThingsLight";
    private static final String SMARTTHINGS_TEMPERATURE_SENSOR = "SmartThingsTemperatureSensor";
    private static final String SMARTTHINGS_PRESENCE_SENSOR = "SmartThingsPresenceSensor";
    private static final String SMARTTHINGS_MOTION_SENSOR = "SmartThingsMotionSensor";
    private static final String SMARTTHINGS_FLOOD_SENSOR = "SmartThingsFloodSensor";
    private static final String SMARTTHINGS_SMOKE_ALARM = "SmartThingsSmokeAlarm";
    private static final String SMARTTHINGS_BLIND = "SmartThingsBlind";
    private static final String SMARTTHINGS_GARAGE_DOOR = "SmartThingsGarageDoor";
    private static final String SMARTTHINGS_DOOR_WINDOW_SENSOR = "SmartThingsDoorWindowSensor";
    public static final String INSTEON_CAMERA = "InsteonCamera";
    private static final String INSTEON_LED_BULB = "InsteonLedBulb";
    private static final String INSTEON_PLUG = "InsteonPlug";
    private static final String INSTEON_KEYPAD = "InsteonKeypad";
    private static final String INSTEON_SWITCH = "InsteonSwitch";
    private static final String LIFX_COLOR = "LifxColor";
    private static final String LIFX_ORIGINAL = "LifxOriginal";
    private static final String LIFX_WHITE = "LifxWhite";
    private static final String NEST_THERMOSTAT = "NestThermostat";
    private static final String NEST_CAM = "NestCam";
    private static final String NETATMO_THERMOSTAT = "NetatmoThermostat";
    private static final String WINK_WATER_HEATER = "WinkWaterHeater";
    private static final String WINK_AIR_CONDITIONER = "WinkAirConditioner";
    private static final String WINK_WATER_VALVE = "WinkWaterValve";
    private static final String WINK_GARAGE_DOOR = "WinkGarageDoor";
    private static final String WINK_DOORBELL = "WinkDoorbell";
    private static final String WINK_BLIND = "WinkBlind";
    private static final String WINK_LOCK = "WinkLock";
    private static final String WINK_LIGHT = "WinkLight";
    private static final String WINK_SMOKE_ALARM = "WinkSmokeAlarm";
    private static final String WINK_SWITCH = "WinkSwitch";
    private static final String WINK_THERMOSTAT = "WinkThermostat";
    private static final String WINK_FLOOD_SENSOR = "WinkFloodSensor";
    private static final String WINK_DOOR_WINDOW_SENSOR = "WinkDoorWindowSensor";
    private static final String WINK_MOTION_SENSOR = "WinkMotionSensor";
    private static final String LOCKSTATE_REMOTELOCK_6I = "LockstateRemoteLock6i";
    private static final String LOCKSTATE_REMOTELOCK_7I = "LockstateRemoteLock7i";
    public static final String LOCKSTATE_REMOTELOCK_500I = "LockstateRemoteLock500i";
    private static final String LOCKSTATE_REMOTELOCK_5I = "LockstateRemoteLock5i";
    /**
     * Every constant used as a case label must hold a different string. If a new constant had the
     * same value as an existing label and were added as a case, the String switch would fail to
     * compile.
     */
    private static final String MYFOX_CAMERA = "MyfoxSecurityCamera";

    /**
     * The product must be non-null, because toLowerCase is called on it before any other check.
     * Every switch branch assigns name before the single return, and the compiler's
     * definite-assignment rule enforces this. A new case without an assignment, or one that falls
     * through with no assignment, will not compile.
     */
    public static String getPrettyProduct(SmartDevice device) {
        // The test is a case-insensitive substring search anywhere in the product, so
        // "GeenyTracker" and "MyGEENYDevice" both take this path. A product taking this path never
        // reaches the switch, even if it also equals one of the constants. The manufacturer must
        // contain " - ". Otherwise split returns a one-element array and index 1 throws
        // ArrayIndexOutOfBoundsException. Only the second segment is used, so extra separators are
        // ignored. Trace: "Vendor - SmartLock2000" splits into ["Vendor", "SmartLock2000"], digits
        // are stripped to give "SmartLock", and the pieces are joined with spaces.
        if (device.getProduct().toLowerCase().contains("geeny")) {
            // Geeny devices carry the product after " - " in the manufacturer field
            return StringExtractor.join(StringExtractor.splitCamelCase(device.getDeviceManufacturer().split(" - ")[1].replaceAll("\\d+", "")), " ");
        }
        // Read again after the Geeny check, and it must still be non-null here, since switching on
        // a null String throws NullPointerException.
        String product = device.getProduct();
        String name;
        // A String switch picks the single case whose label equals the value, so the order of the
        // cases has no effect on the result. The fixed labels matter mostly for identifiers the
        // default branch would mangle, because that branch deletes every digit run.
        switch (product) {
            // Label spelling is free text and need not mirror the constant. Here the value
            // "IottySmartSwitch" becomes "IOTTY Smart Switch", with the brand fully upper-cased.
            case DeviceProduct.IOTTY_LIGHT_SWITCH:
                name = "IOTTY Smart Switch";
                break;
            case DeviceProduct.IKEA_LIGHT_WHITE:
                name = "Ikea Tadfri White";
                break;
            case DeviceProduct.IKEA_LIGHT_COLOR:
                name = "Ikea Tadfri Color";
                break;
            case DeviceProduct.PHILIPS_HUE_WALL_WASHER_WHITE:
                name = "Philips Hue Wall Washer White";
                break;
            case DeviceProduct.PHILIPS_HUE_DOWNLIGHT:
                name = "Philips Hue Downlight";
                break;
            case DeviceProduct.PHILIPS_HUE_TABLE_WHITE:
                name = "Philips Hue Table White";
                break;
            // Matching is whole-string, so "PhilipsHueTableWhite" hits only the case above. It
            // never reaches this shorter "PhilipsHueTable" label, even though one string begins
            // with the other.
            case DeviceProduct.PHILIPS_HUE_TABLE:
                name = "Philips Hue Table";
                break;
            case DeviceProduct.PHILIPS_HUE_FLOOR_WHITE:
                name = "Philips Hue Floor White";
                break;
            case DeviceProduct.PHILIPS_HUE_FLOOR:
                name = "Philips Hue Floor";
                break;
            case DeviceProduct.PHILIPS_HUE_CEILING:
                name = "Philips Hue Ceiling";
                break;
            case DeviceProduct.PHILIPS_HUE_CEILING_WHITE:
                name = "Philips Hue Ceiling White";
                break;
            case DeviceProduct.PHILIPS_HUE_CANDLE_PENDANT:
                name = "Philips Hue Candle Pendant";
                break;
            case DeviceProduct.PHILIPS_HUE_CANDLE_WHITE:
                name = "Philips Hue Candle White";
                break;
            case DeviceProduct.PHILIPS_HUE_CANDLE:
                name = "Philips Hue Candle";
                break;
            case DeviceProduct.PHILIPS_HUE_DISNEY:
                name = "Philips Hue Disney";
                break;
            case DeviceProduct.PHILIPS_HUE_BR30_WHITE:
                name = "Philips Hue BR30 White";
                break;
            // These model cases cannot be left to the default branch. Removing digits turns
            // "TPLinkLB100", "TPLinkLB110", "TPLinkLB120" and "TPLinkLB130" all into "TPLinkLB",
            // so the four bulbs would get the same label.
            case DeviceProduct.TPLINK_LB100:
                name = "TPLink LB100";
                break;
            case DeviceProduct.TPLINK_LB110:
                name = "TPLink LB110";
                break;
            case DeviceProduct.TPLINK_LB120:
                name = "TPLink LB120";
                break;
            case DeviceProduct.TPLINK_LB130:
                name = "TPLink LB130";
                break;
            // The same digit stripping would turn HS100, HS105, HS110 and HS200 into one
            // "TPLinkHS" identifier, so each plug and switch needs its own case to keep its model
            // number.
            case DeviceProduct.TPLINK_HS200:
                name = "TPLink HS200";
                break;
            case DeviceProduct.TPLINK_HS100:
                name = "TPLink HS100";
                break;
            case DeviceProduct.TPLINK_HS105:
                name = "TPLink HS105";
                break;
            case DeviceProduct.TPLINK_HS110:
                name = "TPLink HS110";
                break;
            case DeviceProduct.AMAZON_ECHO:
                name = "Amazon Echo";
                break;
            case DeviceProduct.ENERGENIE_LIGHT_SWITCH:
                name = "Energenie Light Switch";
                break;
            case DeviceProduct.ENERGENIE_WALL_PLUG:
                name = "Energenie Wall Plug";
                break;
            case DeviceProduct.ENERGENIE_HOME_MONITOR:
                name = "Energenie Home Monitor";
                break;
            case DeviceProduct.ENERGENIE_OPEN_SENSOR:
                name = "Energenie Open Sensor";
                break;
            case DeviceProduct.ENERGENIE_MOTION_SENSOR:
                name = "Energenie Motion Sensor";
                break;
            case DeviceProduct.ENERGENIE_MONITOR:
                name = "Energenie Monitor";
                break;
            // "EnergenieAdapterPlus" does not match this label. Exact equality sends it to its own
            // case below, giving "Energenie Adapter Plus" instead of "Energenie Adapter".
            case DeviceProduct.ENERGENIE_ADAPTER:
                name = "Energenie Adapter";
                break;
            case DeviceProduct.ENERGENIE_ADAPTER_PLUS:
                name = "Energenie Adapter Plus";
                break;
            case DeviceProduct.ENERGENIE_RADIATOR_VALVE:
                name = "Energenie Radiator Valve";
                break;
            case DeviceProduct.GREENIQ_GARDEN_HUB:
                name = "Green IQ Garden Hub";
                break;
            case DeviceProduct.WEENECT_CATS:
                name = "Weenect Cats";
                break;
            case DeviceProduct.INSTEON_THERMOSTAT:
                name = "Insteon Thermostat";
                break;
            case DeviceProduct.QMOTE_S:
                name = "Qmote S";
                break;
            // The Spot White and Spot values are distinct strings, so each keeps its own label
            // regardless of which case is written first.
            case DeviceProduct.PHILIPS_HUE_SPOT_WHITE:
                name = "Philips Hue Spot White";
                break;
            case DeviceProduct.PHILIPS_HUE_SPOT:
                name = "Philips Hue Spot";
                break;
            // Without this case, "OsramPAR16TW" would lose its 16 in the default branch and become
            // "OsramPARTW" before splitting.
            case DeviceProduct.OSRAM_PAR16TW:
                name = "Osram PAR16 TW";
                break;
            case DeviceProduct.OSRAM_LIGHTIFY_CLASSIC_A_RGBW:
                name = "Osram Lightify Classic A RGBW";
                break;
            case DeviceProduct.OSRAM_LIGHTIFY_CLASSIC_A_TW:
                name = "Osram Lightify Classic A TW";
                break;
            case DeviceProduct.OSRAM_LIGHTIFY_CLASSIC_A_W:
                name = "Osram Lightify Classic A W";
                break;
            case DeviceProduct.OSRAM_LIGHTIFY_CLASSIC_B_TW:
                name = "Osram Lightify Classic B TW";
                break;
            case DeviceProduct.BELKIN_WEMO_DIMMER:
                name = "Belkin WeMo Dimmer";
                break;
            case DeviceProduct.BELKIN_NETCAM:
                name = "Belkin NetCam";
                break;
            case DeviceProduct.BELKIN_WEMO_LIGHT:
                name = "Belkin Wemo Light";
                break;
            case DeviceProduct.PHILIPS_HUE_WHITE_AMBIANCE:
                name = "Philips Hue White Ambiance";
                break;
            case DeviceProduct.PHILIPS_LIVING_COLORS:
                name = "Philips Living Colors";
                break;
            case DeviceProduct.SMARTTHINGS_LOCK:
                name = "SmartThings Lock";
                break;
            case DeviceProduct.SMARTTHINGS_PLUG:
                name = "SmartThings Plug";
                break;
            case DeviceProduct.SMARTTHINGS_LIGHT:
                name = "SmartThings Light";
                break;
            case DeviceProduct.SMARTTHINGS_SWITCH:
                name = "SmartThings Switch";
                break;
            case DeviceProduct.SMARTTHINGS_TEMPERATURE_SENSOR:
                name = "SmartThings Temperature Sensor";
                break;
            case DeviceProduct.SMARTTHINGS_PRESENCE_SENSOR:
                name = "SmartThings Presence Sensor";
                break;
            case DeviceProduct.SMARTTHINGS_MOTION_SENSOR:
                name = "SmartThings Motion Sensor";
                break;
            case DeviceProduct.SMARTTHINGS_FLOOD_SENSOR:
                name = "SmartThings Flood Sensor";
                break;
            case DeviceProduct.SMARTTHINGS_SMOKE_ALARM:
                name = "SmartThings Smoke Alarm";
                break;
            case DeviceProduct.SMARTTHINGS_BLIND:
                name = "SmartThings Blind";
                break;
            case DeviceProduct.SMARTTHINGS_GARAGE_DOOR:
                name = "SmartThings Garage Door";
                break;
            case DeviceProduct.SMARTTHINGS_DOOR_WINDOW_SENSOR:
                name = "SmartThings Door Window Sensor";
                break;
            case DeviceProduct.INSTEON_CAMERA:
                name = "Insteon Camera";
                break;
            case DeviceProduct.INSTEON_LED_BULB:
                name = "Insteon Led Bulb";
                break;
            case DeviceProduct.INSTEON_PLUG:
                name = "Insteon Plug";
                break;
            case DeviceProduct.INSTEON_KEYPAD:
                name = "Insteon Keypad";
                break;
            case DeviceProduct.INSTEON_SWITCH:
                name = "Insteon Switch";
                break;
            case DeviceProduct.LIFX_COLOR:
                name = "Lifx Color";
                break;
            case DeviceProduct.LIFX_ORIGINAL:
                name = "Lifx Original";
                break;
            case DeviceProduct.LIFX_WHITE:
                name = "Lifx White";
                break;
            case DeviceProduct.NEST_THERMOSTAT:
                name = "Nest Thermostat";
                break;
            case DeviceProduct.NEST_PROTECT:
                name = "Nest Protect";
                break;
            case DeviceProduct.NEST_CAM:
                name = "Nest Cam";
                break;
            case DeviceProduct.NETATMO_MODULE:
                name = "Netatmo Module";
                break;
            case DeviceProduct.NETATMO_STATION:
                name = "Netatmo Station";
                break;
            case DeviceProduct.NETATMO_THERMOSTAT:
                name = "Netatmo Thermostat";
                break;
            case DeviceProduct.NETATMO_WELCOME:
                name = "Netatmo Welcome";
                break;
            case DeviceProduct.NETATMO_WIND_GAUGE:
                name = "Netatmo Wind Gauge";
                break;
            case DeviceProduct.NETATMO_RAIN_GAUGE:
                name = "Netatmo Rain Gauge";
                break;
            // "PhilipsHue" is a prefix of many other values above, but only a product exactly
            // equal to "PhilipsHue" lands here. "PhilipsHueGo", for example, goes to its own case.
            case DeviceProduct.PHILIPS_HUE:
                name = "Philips Hue";
                break;
            case DeviceProduct.PHILIPS_GE:
                name = "GE Light";
                break;
            case DeviceProduct.PHILIPS_HUE_GO:
                name = "Philips Hue Go";
                break;
            case DeviceProduct.PHILIPS_HUE_LIGHTSTRIP:
                name = "Philips Hue Lightstrip";
                break;
            case DeviceProduct.PHILIPS_HUE_IRIS:
                name = "Philips Hue Iris";
                break;
            case DeviceProduct.PHILIPS_LUX:
                name = "Philips Lux";
                break;
            case DeviceProduct.PHILIPS_HUE_BLOOM:
                name = "Philips Hue Bloom";
                break;
            // Without this case, digit stripping would reduce "PhilipsHueBR30" to "PhilipsHueBR",
            // dropping the 30 that this label keeps.
            case DeviceProduct.PHILIPS_HUE_BR30:
                name = "Philips Hue BR30";
                break;
            case DeviceProduct.SONOS_PLAYER:
                name = "Sonos Player";
                break;
            case DeviceProduct.MUSAIC_PLAYER:
                name = "Musaic Player";
                break;
            case DeviceProduct.WIFIPLUG_POWER:
                name = "Wifiplug Power";
                break;
            case DeviceProduct.WIFIPLUG_MINI:
                name = "WifiplugMini";
                break;
            case DeviceProduct.MOTOROLA_FOCUS:
                name = "Motorola Focus";
                break;
            case DeviceProduct.BELKIN_WEMO_SWITCH:
                name = "Belkin Wemo Switch";
                break;
            case DeviceProduct.BELKIN_WEMO_INSIGHT:
                name = "Belkin Wemo Insight";
                break;
            case DeviceProduct.BELKIN_MOTION_SENSOR:
                name = "Belkin Motion Sensor";
                break;
            // The value contains "Wemo", but the label chosen here is "Belkin Light Switch". The
            // output wording is set per case, not derived from the constant.
            case DeviceProduct.BELKIN_WEMO_LIGHT_SWITCH:
                name = "Belkin Light Switch";
                break;
            case DeviceProduct.MYFOX_CAMERA:
                name = "Myfox Security Camera";
                break;
            case DeviceProduct.MYFOX_HOME_ALARM:
                name = "Myfox Home Alarm";
                break;
            case DeviceProduct.FLIC_BUTTON:
                name = "Flic Button";
                break;
            case DeviceProduct.SMARTER_IKETTLE:
                name = "Smarter IKettle";
                break;
            case DeviceProduct.HONEYWELL_LYRIC:
                name = "Honeywell Lyric";
                break;
            case DeviceProduct.HONEYWELL_WATER_LEAK_DETECTOR:
                name = "Honeywell Water Leak Detector";
                break;
            // All four Lockstate values differ only in their digits. Stripping would give
            // "LockstateRemoteLocki" for both 6i and 7i, and "LockstateRemoteLocki" for 500i and
            // 5i too, so the model numbers survive only through these explicit cases.
            case DeviceProduct.LOCKSTATE_REMOTELOCK_6I:
                name = "Lockstate Remote Lock 6i";
                break;
            case DeviceProduct.LOCKSTATE_REMOTELOCK_7I:
                name = "Lockstate Remote Lock 7i";
                break;
            case DeviceProduct.LOCKSTATE_REMOTELOCK_500I:
                name = "Lockstate Remote Lock 500i";
                break;
            case DeviceProduct.LOCKSTATE_REMOTELOCK_5I:
                name = "Lockstate Remote Lock 5i";
                break;
            case DeviceProduct.IP_CAMERA:
                name = "IP Camera";
                break;
            case DeviceProduct.FIBARO_SMOKE_ALARM:
                name = "Fibaro Smoke Alarm";
                break;
            case DeviceProduct.FIBARO_SWITCH:
                name = "Fibaro Switch";
                break;
            case DeviceProduct.FIBARO_BLIND:
                name = "Fibaro Blind";
                break;
            case DeviceProduct.FIBARO_MOTION_SENSOR:
                name = "Fibaro Motion Sensor";
                break;
            case DeviceProduct.FIBARO_PLUG:
                name = "Fibaro Plug";
                break;
            case DeviceProduct.FIBARO_WALL_PLUG:
                name = "Fibaro Wall Plug";
                break;
            case DeviceProduct.FIBARO_BINARY_SWITCH:
                name = "Fibaro Binary Switch";
                break;
            case DeviceProduct.FIBARO_FLOOD_SENSOR:
                name = "Fibaro Flood Sensor";
                break;
            case DeviceProduct.FIBARO_DOOR_WINDOW_SENSOR:
                name = "Fibaro Door Window Sensor";
                break;
            case DeviceProduct.FIBARO_TEMPERATURE_SENSOR:
                name = "Fibaro Temperature Sensor";
                break;
            // Each Wink value is matched exactly, so a Wink product not listed here, or listed
            // with a different spelling, is labelled by the default branch instead.
            case DeviceProduct.WINK_GARAGE_DOOR:
                name = "Wink Garage Door";
                break;
            case DeviceProduct.WINK_AIR_CONDITIONER:
                name = "Wink Air Conditioner";
                break;
            case DeviceProduct.WINK_BLIND:
                name = "Wink Blind";
                break;
            case DeviceProduct.WINK_DOORBELL:
                name = "Wink Doorbell";
                break;
            case DeviceProduct.WINK_LIGHT:
                name = "Wink Light";
                break;
            case DeviceProduct.WINK_LOCK:
                name = "Wink Lock";
                break;
            case DeviceProduct.WINK_SMOKE_ALARM:
                name = "Wink Smoke Alarm";
                break;
            case DeviceProduct.WINK_WATER_VALVE:
                name = "Wink Water Valve";
                break;
            case DeviceProduct.WINK_SWITCH:
                name = "Wink Switch";
                break;
            case DeviceProduct.WINK_THERMOSTAT:
                name = "Wink Thermostat";
                break;
            case DeviceProduct.WINK_WATER_HEATER:
                name = "Wink Water Heater";
                break;
            case DeviceProduct.WINK_DOOR_WINDOW_SENSOR:
                name = "Wink Door Window Sensor";
                break;
            case DeviceProduct.WINK_MOTION_SENSOR:
                name = "Wink Motion Sensor";
                break;
            case DeviceProduct.WINK_FLOOD_SENSOR:
                name = "Wink Flood Sensor";
                break;
            // Reached by any product that is neither a Geeny product nor equal to a constant
            // above, including values that differ only in letter case. Digit runs anywhere are
            // removed before splitting. For example, "Cam2Pro" becomes "CamPro" and "SmokeSensor3"
            // becomes "SmokeSensor", and the resulting pieces are then joined with single spaces.
            default:
                // Unknown products: drop digits and split the camel-cased id into words
                name = StringExtractor.join(StringExtractor.splitCamelCase(device.getProduct().replaceAll("\\d+", "")), " ");
                break;
        }

        // Only the switch reaches this return; the Geeny route has already returned above.
        return name;
    }

    /**
     * Returns a new HashMap with exactly one key, "smart_management". Its value is false only when
     * the brand equals "Fibaro", ignoring case, and isLocal is false. Traces: brand "FIBARO" with
     * isLocal false gives false; "Fibaro" with isLocal true gives true; "Other" with isLocal false
     * gives true. The brand must be non-null, because equalsIgnoreCase is called on it. A new map
     * is built on each call, so a caller that changes the returned map does not affect any other
     * caller.
     */
    public static Map<String, Boolean> hasSmartManagement(SmartDevice device, boolean isLocal) {
     Map<String, Boolean> map = new HashMap<>();
     // True is the default and is written first. The later put uses the same key, so it replaces
     // the value and the map still holds one entry.
     map.put("smart_management", true);

     // equalsIgnoreCase compares the whole string, so a brand such as "Fibaro Group" or " Fibaro"
     // does not match and the flag stays true. Both conditions must hold, so a local Fibaro device
     // keeps true.
     if (device.getBrand().equalsIgnoreCase("Fibaro") && !isLocal) {
         map.put("smart_management", false);
     }

     // The map goes back to the caller as it was built here, with the key always present and its
     // value either true or false.
     return map;
 }
}
