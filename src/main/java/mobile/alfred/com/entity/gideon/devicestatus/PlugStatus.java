/*
 * Holds a plug's on and online flags, level, watt reading and status text as nullable values,
 * passed around under GeneralStatusInterface.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a plug.
 *
 */
public class PlugStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOn;
    /**
     * A Double here, so fractional levels are kept; null means no level was set.
     */
    private Double level;
    private Boolean isOnline;
    /**
     * Stays null until set, so unboxing it without a null check throws NullPointerException.
     */
    private Double watt;
    private String status;

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public Double getLevel() {
        return level;
    }

    public void setLevel(Double level) {
        this.level = level;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Double getWatt() {
        return watt;
    }

    public void setWatt(Double watt) {
        this.watt = watt;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
