/*
 * Stores a switch's on/off state, online flag, status text, a Double level and raw JSON settings,
 * each through a plain getter and setter.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a switch.
 *
 */
public class SwitchStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed types let null stand for a value that was never set, which is different from false or
     * zero.
     */
    private Boolean isOn;
    private Boolean isOnline;
    private String status;
    private Double level;
    /**
     * Kept as unparsed JSON text, and nothing in the class reads it.
     */
    private String json_settings;

    public String getJson_settings() {
        return json_settings;
    }

    public void setJson_settings(String json_settings) {
        this.json_settings = json_settings;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public Double getLevel() {
        return level;
    }

    public void setLevel(Double level) {
        this.level = level;
    }
}
