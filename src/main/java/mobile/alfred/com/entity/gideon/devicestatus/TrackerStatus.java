/*
 * Holds a tracker's mode, notification and contact settings, last-seen time, battery, speed,
 * position, signal and online flags, each null until set. Besides the plain accessors, toString
 * turns all of these fields into the text of one JSON object.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A status object of a GPS tracker.
 *
 */
public class TrackerStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String mode;
    private String notification;
    private String sos_phone;
    private String sms_contacts;
    private String mail_contacts;
    private String last_seen;
    private Integer battery;
    private Double speed;
    private Double longitude;
    private Double latitude;
    private Boolean valid_signal;
    private Boolean isOnline;
    private String status;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setSos_phone(String sos_phone) {
        this.sos_phone = sos_phone;
    }

    public void setSms_contacts(String sms_contacts) {
        this.sms_contacts = sms_contacts;
    }

    public void setMail_contacts(String mail_contacts) {
        this.mail_contacts = mail_contacts;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Boolean getValid_signal() {
        return valid_signal;
    }

    public void setValid_signal(Boolean valid_signal) {
        this.valid_signal = valid_signal;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The status as the device JSON it was read from (same keys), which the tracker settings
     * screens parse again.
     */
    @Override
    public String toString() {
        // A null field is left out rather than written as JSON null, because JSONObject.put with a
        // null value removes the key. For example, a tracker with only mode set yields a
        // single-key object.
        JSONObject json = new JSONObject();
        // If one put throws, the keys already put stay and the later ones are missing. For
        // example, a latitude of NaN makes put throw JSONException because JSON has no NaN, so the
        // output keeps mode through longitude but lacks latitude, valid_signal, isOnline and
        // status.
        try {
            json.put("mode", mode);
            json.put("notification", notification);
            json.put("sos_phone", sos_phone);
            json.put("sms_contacts", sms_contacts);
            json.put("mail_contacts", mail_contacts);
            json.put("last_seen", last_seen);
            // Integer, Double and Boolean values go in as JSON numbers and booleans, while the
            // text fields go in as quoted strings, so any JSON text held in them comes out escaped
            // rather than nested.
            json.put("battery", battery);
            json.put("speed", speed);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("valid_signal", valid_signal);
            json.put("isOnline", isOnline);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
