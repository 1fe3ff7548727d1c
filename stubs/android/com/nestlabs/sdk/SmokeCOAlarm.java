/* Stand-in for the Nest Android SDK's SmokeCOAlarm (not served by any registry): one Nest Protect
 * as the Nest service describes it (device_id, name, battery_health, co_alarm_state,
 * smoke_alarm_state). */
package com.nestlabs.sdk;

import org.json.JSONObject;

public class SmokeCOAlarm {

    private final String deviceId;
    private final String name;
    private final String batteryHealth;
    private final String coAlarmState;
    private final String smokeAlarmState;

    /** From the service's JSON for one smoke_co_alarms entry. */
    public SmokeCOAlarm(JSONObject json) {
        deviceId = json.optString("device_id", null);
        name = json.optString("name", null);
        batteryHealth = json.optString("battery_health", "ok");
        coAlarmState = json.optString("co_alarm_state", "ok");
        smokeAlarmState = json.optString("smoke_alarm_state", "ok");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    /** "ok" or "replace". */
    public String getBatteryHealth() {
        return batteryHealth;
    }

    /** "ok", "warning" or "emergency". */
    public String getCOAlarmState() {
        return coAlarmState;
    }

    /** "ok", "warning" or "emergency". */
    public String getSmokeAlarmState() {
        return smokeAlarmState;
    }
}
