/*
 * Records a door or window sensor's open, alarm and armed flags, online flag, battery level,
 * ambient reading and its unit, each as a nullable value set and read through plain accessors.
 * Nothing ties the fields together, so a caller must check each one for null on its own.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a door or window sensor.
 *
 */
public class DoorWindowSensorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOnline;
    private Boolean isOpen;
    private String status;
    private String battery_level;
    /**
     * isAlarm and isArmed are stored independently; the class keeps no rule between them.
     */
    private Boolean isAlarm;
    private Boolean isArmed;
    /**
     * The ambient reading is text and its unit is a separate field, so showing or converting it
     * needs both, plus parsing the text.
     */
    private String ambient;
    private String temperature_unit;

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public Boolean getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(Boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public Boolean getIsArmed() {
        return isArmed;
    }

    public void setIsArmed(Boolean isArmed) {
        this.isArmed = isArmed;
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
