/*
 * Collects a lock's state, connection flags, battery and signal levels, auto-lock and alarm
 * settings and two raw JSON texts, each field null until its setter runs. The class only stores
 * and returns values; it checks no ranges and keeps no rule between fields.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a lock.
 *
 */
public class LockStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    /**
     * isAlive, isConnected and isOnline are three separate Booleans, set independently. Null means
     * not reported, and unboxing a null throws NullPointerException.
     */
    private Boolean isAlive;
    private Boolean isConnected;
    private Integer power_level;
    private String state;
    private Integer wifi_level;
    private Boolean auto_lock;
    /**
     * Timeouts and intervals are plain Integers with no unit stored here, so a caller must know
     * the unit the sender used.
     */
    private Integer auto_lock_timeout;
    private Integer heartbeat_interval;
    private Boolean muted;
    private String programming_code;
    private String wake_wifi;
    /**
     * json_response and json_settings are both kept as unparsed Strings; readers parse them and
     * must handle null or malformed text.
     */
    private String json_response;
    private Boolean isOnline;
    private String status;
    /**
     * The alarm fields are free values: alarm_mode takes any text and alarm_sensitivity any
     * Double, with no range enforced here.
     */
    private String alarm_mode;
    private Double alarm_sensitivity;
    private Boolean beeper;
    private Boolean vacation_mode;
    private Boolean alarm_activated;
    /**
     * Every field is a String or a boxed primitive, and these are themselves Serializable; adding
     * a field of a type that is not Serializable would make serializing this object throw
     * NotSerializableException.
     */
    private String json_settings;

    public void setIsAlive(Boolean isAlive) {
        this.isAlive = isAlive;
    }

    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    public Integer getPower_level() {
        return power_level;
    }

    public void setPower_level(Integer power_level) {
        this.power_level = power_level;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getWifi_level() {
        return wifi_level;
    }

    public void setWifi_level(Integer wifi_level) {
        this.wifi_level = wifi_level;
    }

    public void setAuto_lock(Boolean auto_lock) {
        this.auto_lock = auto_lock;
    }

    public void setAuto_lock_timeout(Integer auto_lock_timeout) {
        this.auto_lock_timeout = auto_lock_timeout;
    }

    public void setHeartbeat_interval(Integer heartbeat_interval) {
        this.heartbeat_interval = heartbeat_interval;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public void setProgramming_code(String programming_code) {
        this.programming_code = programming_code;
    }

    public void setWake_wifi(String wake_wifi) {
        this.wake_wifi = wake_wifi;
    }

    public String getJson_response() {
        return json_response;
    }

    public void setJson_response(String json_response) {
        this.json_response = json_response;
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

    public void setAlarm_mode(String alarm_mode) {
        this.alarm_mode = alarm_mode;
    }

    public void setAlarm_sensitivity(Double alarm_sensitivity) {
        this.alarm_sensitivity = alarm_sensitivity;
    }

    public void setBeeper(Boolean beeper) {
        this.beeper = beeper;
    }

    public void setVacation_mode(Boolean vacation_mode) {
        this.vacation_mode = vacation_mode;
    }

    public Boolean getAlarm_activated() {
        return alarm_activated;
    }

    public void setAlarm_activated(Boolean alarm_activated) {
        this.alarm_activated = alarm_activated;
    }

    public String getJson_settings() {
        return json_settings;
    }

    public void setJson_settings(String json_settings) {
        this.json_settings = json_settings;
    }
}
