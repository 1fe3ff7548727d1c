/*
 * Holds one air conditioner's last known readings and settings. Every field is a boxed value that
 * stays null until its setter runs, and each getter returns exactly the object that was set, with
 * no conversion or range check. As a GeneralStatusInterface it can be held beside other device
 * kinds under one type, and being Serializable lets it be passed whole.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of an air conditioner.
 *
 */
public class AirConditionerStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null (never set) differs from false; unboxing a null in a condition throws
     * NullPointerException.
     */
    private Boolean isOnline;
    private Boolean isOn;
    private Double watt;
    private Double ambient;
    private Double target;
    private String mode;
    private String fan_speed;
    private String status;

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public Double getWatt() {
        return watt;
    }

    public void setWatt(Double watt) {
        this.watt = watt;
    }

    public Double getAmbient() {
        return ambient;
    }

    public void setAmbient(Double ambient) {
        this.ambient = ambient;
    }

    public Double getTarget() {
        return target;
    }

    public void setTarget(Double target) {
        this.target = target;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFan_speed(String fan_speed) {
        this.fan_speed = fan_speed;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
