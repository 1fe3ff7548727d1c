/*
 * Keeps a motion sensor's status and state texts, online flag, battery level, illuminance and
 * ambient readings and temperature unit. Each is null until set and is returned unchanged by its
 * getter.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a motion sensor.
 *
 */
public class MotionSensorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String status;
    /**
     * Illuminance and ambient are Strings rather than numbers, so comparisons or arithmetic need
     * parsing, which fails on null or non-numeric text.
     */
    private String illuminance;
    private Boolean isOnline;
    /**
     * state and status are separate fields, set independently.
     */
    private String state;
    private String battery_level;
    private String ambient;
    /**
     * The unit is a separate String, so reading ambient correctly needs both fields.
     */
    private String temperature_unit;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIlluminance() {
        return illuminance;
    }

    public void setIlluminance(String illuminance) {
        this.illuminance = illuminance;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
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
}
