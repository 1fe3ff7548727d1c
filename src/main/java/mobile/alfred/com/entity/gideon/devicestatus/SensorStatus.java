/*
 * Stores a generic sensor's status text, online flag and battery level as nullable values written
 * through setters. It is held as a GeneralStatusInterface and can be serialized whole.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a generic sensor.
 *
 */
public class SensorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String status;
    private Boolean isOnline;
    private String battery_level;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setBattery_level(String battery_level) {
        this.battery_level = battery_level;
    }
}
