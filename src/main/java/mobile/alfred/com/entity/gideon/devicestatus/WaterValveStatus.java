/*
 * Keeps a water valve's online flag, status and state texts and battery level, each null until its
 * setter runs and returned as stored.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a water valve.
 *
 */
public class WaterValveStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOnline;
    private String status;
    /**
     * state and status are separate Strings; the class does not restrict state to any fixed set of
     * values.
     */
    private String state;
    private String battery_level;

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
