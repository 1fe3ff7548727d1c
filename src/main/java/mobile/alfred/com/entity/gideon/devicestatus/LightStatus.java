/*
 * Holds a light's on and online flags, power draw, status and dashboard texts, and its colour
 * settings, each null until its setter runs. Setters store values as given, with no range checks
 * and no conversion between colour forms.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a light.
 *
 */
public class LightStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String dashboard;
    /**
     * isOn and isOnline are boxed and independent, so either can be null or disagree with the
     * other.
     */
    private Boolean isOn;
    private Boolean isOnline;
    private Double watt;
    private String status;
    /**
     * Brightness, x, y, hue and saturation are Doubles and kelvin is an Integer. Changing one
     * leaves the others as they were, so the stored colour values can disagree with each other.
     */
    private Double brightness;
    private Double x;
    private Double y;
    private Double hue;
    private Double saturation;
    /**
     * An Integer, so a fractional kelvin value cannot be stored; null means no colour temperature
     * was set.
     */
    private Integer kelvin;

    public String getDashboard() {
        return dashboard;
    }

    public void setDashboard(String dashboard) {
        this.dashboard = dashboard;
    }

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setWatt(Double watt) {
        this.watt = watt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getBrightness() {
        return brightness;
    }

    public void setBrightness(Double brightness) {
        this.brightness = brightness;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Double getHue() {
        return hue;
    }

    public void setHue(Double hue) {
        this.hue = hue;
    }

    public Double getSaturation() {
        return saturation;
    }

    public void setSaturation(Double saturation) {
        this.saturation = saturation;
    }

    public Integer getKelvin() {
        return kelvin;
    }

    public void setKelvin(Integer kelvin) {
        this.kelvin = kelvin;
    }
}
