/*
 * Gathers a thermostat's readings and settings: ambient, target and outdoor temperatures,
 * humidity, mode, specific mode, state, a low and a high temperature, and the unit. Every field is
 * set and read straight through with no link between fields, so setting target, for example, does
 * not change low_temperature or high_temperature. Unlike most sibling holders it has a state field
 * but no status field, and it has no toString.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a thermostat.
 *
 */
public class ThermostatStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    // The current ambient temperature
    private Double ambient;
    // The target temperature set at the thermostat
    private Double target;
    // whether the connection is online
    private Boolean isOnline;
    /**
     * Mode and specific_mode are separate strings, and nothing here keeps them consistent.
     */
    private String mode;
    private String specific_mode;
    /**
     * Outdoor temperature and humidity are Doubles, and null means the value was not set.
     */
    private Double outdoor_temperature;
    private Double humidity;

    private String state;
    /**
     * The low and high bounds are Strings while ambient and target are Doubles, so comparing them
     * needs parsing first; no check keeps low below high.
     */
    private String low_temperature;
    private String high_temperature;
    /**
     * Names the unit for the temperature values; no conversion happens here.
     */
    private String temperature_unit;


    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTemperature_unit() {
        return temperature_unit;
    }

    public void setTemperature_unit(String temperature_unit) {
        this.temperature_unit = temperature_unit;
    }

    public String getLow_temperature() {
        return low_temperature;
    }

    public void setLow_temperature(String low_temperature) {
        this.low_temperature = low_temperature;
    }

    public String getHigh_temperature() {
        return high_temperature;
    }

    public void setHigh_temperature(String high_temperature) {
        this.high_temperature = high_temperature;
    }

    public String getSpecific_mode() {
        return specific_mode;
    }

    public void setSpecific_mode(String specific_mode) {
        this.specific_mode = specific_mode;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Double getOutdoor_temperature() {
        return outdoor_temperature;
    }

    public void setOutdoor_temperature(Double outdoor_temperature) {
        this.outdoor_temperature = outdoor_temperature;
    }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Double getTarget() {
        return target;
    }

    public void setTarget(Double target) {
        this.target = target;
    }

    public Double getAmbient() {
        return ambient;
    }

    public void setAmbient(Double ambient) {
        this.ambient = ambient;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
