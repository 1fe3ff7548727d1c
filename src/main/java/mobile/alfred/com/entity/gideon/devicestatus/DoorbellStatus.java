/*
 * Keeps a doorbell's connection and online flags, battery level, status text and a settings
 * string, each null until set and returned as stored.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a doorbell.
 *
 */
public class DoorbellStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String status;
    /**
     * Settings arrive as one String, so the reader parses any structure in it; the class neither
     * validates nor splits it.
     */
    private String json_settings;
    private String battery_level;
    /**
     * isConnected and isOnline are separate Booleans, each set independently.
     */
    private Boolean isConnected;
    private Boolean isOnline;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJson_settings() {
        return json_settings;
    }

    public void setJson_settings(String json_settings) {
        this.json_settings = json_settings;
    }

    public String getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }

    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }
}
