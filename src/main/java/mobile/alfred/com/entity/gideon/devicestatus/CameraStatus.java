/*
 * Stores a camera's url and token, its on and online flags, status text and a raw response string,
 * each null until set; the accessors pass values through unchanged.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a camera.
 *
 */
public class CameraStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String url;
    private String token;
    private Boolean isOnline;
    /**
     * isOn and isOnline are independent Booleans, so a camera can be recorded as on while offline,
     * or either flag can be null.
     */
    private Boolean isOn;
    private String status;
    /**
     * Held as one String, so any structure in it must be parsed by the reader; nothing here checks
     * that it is well-formed JSON.
     */
    private String json_response;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJson_response() {
        return json_response;
    }

    public void setJson_response(String json_response) {
        this.json_response = json_response;
    }
}
