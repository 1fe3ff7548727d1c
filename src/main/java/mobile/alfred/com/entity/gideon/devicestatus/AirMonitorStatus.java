/*
 * Collects one air monitor's readings into plain properties that start out null and are filled one
 * setter at a time. Getters return the stored object unchanged, so a missing reading reaches the
 * caller as null rather than as zero. The type can be handled through GeneralStatusInterface with
 * other device states, and it can be written and read back with Java serialization.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of an air monitor (indoor module with an optional outdoor module).
 *
 */
public class AirMonitorStatus implements Serializable, GeneralStatusInterface {
    /**
     * Kept fixed so serialized instances stay readable after compatible changes such as an added
     * field; changing it makes older serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The rain and wind values are Strings while the climate readings below are Doubles, so a
     * caller doing arithmetic on rain or wind must parse the text first. Parsing throws
     * NumberFormatException on non-numeric text and fails on null.
     */
    private String rain;
    private String wind_strength;
    private String gust_angle;
    private String gust_strength;
    private String wind_angle;
    private String rain_1h;
    private String rain_24h;
    private Double co2;
    /**
     * Both battery levels are text and are set independently, so one can be known while the other
     * is null.
     */
    private String ext_battery_level;
    private String battery_level;
    private Double humidity;
    private Double noise;
    private Double pressure;
    private Double temperature;
    /**
     * The ext_ readings are separate nullable fields; a reader should check each one for null
     * instead of assuming it arrives together with the plain reading.
     */
    private Double ext_temperature;
    private Double ext_humidity;
    private Boolean isOnline;
    private String status;

    public String getRain() {
        return rain;
    }

    public void setRain(String rain) {
        this.rain = rain;
    }

    public String getWind_strength() {
        return wind_strength;
    }

    public void setWind_strength(String wind_strength) {
        this.wind_strength = wind_strength;
    }

    public String getGust_angle() {
        return gust_angle;
    }

    public void setGust_angle(String gust_angle) {
        this.gust_angle = gust_angle;
    }

    public String getGust_strength() {
        return gust_strength;
    }

    public void setGust_strength(String gust_strength) {
        this.gust_strength = gust_strength;
    }

    public String getWind_angle() {
        return wind_angle;
    }

    public void setWind_angle(String wind_angle) {
        this.wind_angle = wind_angle;
    }

    public String getRain_1h() {
        return rain_1h;
    }

    public void setRain_1h(String rain_1h) {
        this.rain_1h = rain_1h;
    }

    public String getRain_24h() {
        return rain_24h;
    }

    public void setRain_24h(String rain_24h) {
        this.rain_24h = rain_24h;
    }

    public Double getCo2() {
        return co2;
    }

    public void setCo2(Double co2) {
        this.co2 = co2;
    }

    public String getExt_battery_level() {
        return ext_battery_level;
    }

    public void setExt_battery_level(String ext_battery_level) {
        this.ext_battery_level = ext_battery_level;
    }

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public Double getHumidity() {
        return humidity;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public Double getNoise() {
        return noise;
    }

    public void setNoise(Double noise) {
        this.noise = noise;
    }

    public Double getPressure() {
        return pressure;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getExt_temperature() {
        return ext_temperature;
    }

    public void setExt_temperature(Double ext_temperature) {
        this.ext_temperature = ext_temperature;
    }

    public Double getExt_humidity() {
        return ext_humidity;
    }

    public void setExt_humidity(Double ext_humidity) {
        this.ext_humidity = ext_humidity;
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
}
