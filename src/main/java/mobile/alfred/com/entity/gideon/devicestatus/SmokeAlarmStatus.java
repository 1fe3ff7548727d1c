/*
 * Holds one smoke alarm's last reported readings in plain fields, stored by setters and returned
 * by getters with no checks or conversion. It is Serializable and implements
 * GeneralStatusInterface, like the other device status holders.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a smoke alarm.
 *
 */
public class SmokeAlarmStatus implements Serializable, GeneralStatusInterface {
    /**
     * Kept fixed so that serialized instances stay readable after compatible field changes;
     * changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both alarm states are free text, so callers compare strings rather than enum values.
     */
    private String co2_state, smoke_state;
    private String battery_state;

    // whether the connection is online
    private Boolean isOnline;

    /**
     * Ambient is a String here, while the thermostat and radiator valve holders use Double for it.
     */
    private String ambient;
    private String temperature_unit;

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCo2_state() {
        return co2_state;
    }

    public void setCo2_state(String co2_state) {
        this.co2_state = co2_state;
    }

    public String getSmoke_state() {
        return smoke_state;
    }

    public void setSmoke_state(String smoke_state) {
        this.smoke_state = smoke_state;
    }

    public String getBattery_state() {
        return battery_state;
    }

    public void setBattery_state(String battery_state) {
        this.battery_state = battery_state;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getAmbient() {
        return ambient;
    }

    public void setAmbient(String ambient) {
        this.ambient = ambient;
    }

    public String getTemperature_unit() {
        return temperature_unit;
    }

    public void setTemperature_unit(String temperature_unit) {
        this.temperature_unit = temperature_unit;
    }

    /**
     * The output lists co2_state, smoke_state, battery_state, isOnline and status, and leaves out
     * ambient and temperature_unit.
     */
    @Override
    public String toString() {
        return "SmokeAlarmStatus{" +
                "co2_state='" + co2_state + '\'' +
                ", smoke_state='" + smoke_state + '\'' +
                ", battery_state='" + battery_state + '\'' +
                ", isOnline=" + isOnline +
                ", status='" + status + '\'' +
                '}';
    }
}
