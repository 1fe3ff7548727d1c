/*
 * Records one temperature sensor's reading, its unit, battery level, online flag and status text.
 * Setters store values as given, and toString prints all five.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a general temperature sensor.
 *
 */
public class TemperatureSensorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOnline;
    private String status;
    /**
     * Battery level is text rather than a number, so any threshold check must parse it first.
     */
    private String battery_level;
    /**
     * The reading carries no unit of its own; temperature_unit names it, and nothing here converts
     * between units.
     */
    private Double temperature;
    private String temperature_unit;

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

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Null fields print as the word null, and string fields appear in single quotes, e.g.
     * temperature=21.5, temperature_unit='C'.
     */
    @Override
    public String toString() {
        return "TemperatureSensorStatus{" +
                "isOnline=" + isOnline +
                ", status='" + status + '\'' +
                ", battery_level='" + battery_level + '\'' +
                ", temperature=" + temperature +
                ", temperature_unit='" + temperature_unit + '\'' +
                '}';
    }

}
