/*
 * Stores a flood sensor's alarm flag, online flag, battery level, status and state texts, and
 * temperature and humidity readings, each null until its setter runs. Getters return values as
 * stored, with no unit conversion.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a flood sensor.
 *
 */
public class FloodSensorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    /**
     * The temperature is a Double but its unit is a separate text field, so a displayed or
     * compared value needs both.
     */
    private String temperature_unit;
    private Double temperature;
    private Boolean isOnline;
    private Double humidity;
    private String status;
    private String battery_level;
    /**
     * Boxed, so null (not reported) differs from false.
     */
    private Boolean isAlarm;
    /**
     * state and status are two distinct String fields, set separately.
     */
    private String state;

    public String getTemperature_unit() {
        return temperature_unit;
    }

    public void setTemperature_unit(String temperature_unit) {
        this.temperature_unit = temperature_unit;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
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

    public void setState(String state) {
        this.state = state;
    }
}
