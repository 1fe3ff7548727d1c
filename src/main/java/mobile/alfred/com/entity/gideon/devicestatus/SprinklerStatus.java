/*
 * Carries a sprinkler's state as four raw JSON strings plus an online flag and a status string,
 * each set and returned unchanged. Nothing here parses the JSON, so reading any value inside it is
 * left to the caller.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a sprinkler.
 *
 */
public class SprinklerStatus implements Serializable, GeneralStatusInterface {
    /**
     * Fixed so that earlier serialized instances remain readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each json_ field holds unparsed text, and null means nothing was set.
     */
    private String json_response;
    private String json_irrigation;
    private String json_savings;
    private String json_lighting;

    // whether the connection is online
    private Boolean isOnline;
    /**
     * Status is free text, separate from the Boolean isOnline flag.
     */
    private String status;

    public String getJson_lighting() {
        return json_lighting;
    }

    public void setJson_lighting(String json_lighting) {
        this.json_lighting = json_lighting;
    }

    public String getJson_savings() {
        return json_savings;
    }

    public void setJson_savings(String json_savings) {
        this.json_savings = json_savings;
    }

    public String getJson_irrigation() {
        return json_irrigation;
    }

    public void setJson_irrigation(String json_irrigation) {
        this.json_irrigation = json_irrigation;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
