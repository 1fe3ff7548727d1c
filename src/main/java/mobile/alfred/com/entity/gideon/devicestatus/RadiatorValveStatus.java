package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a radiator controlled valve.
 *
 */
public class RadiatorValveStatus implements Serializable, GeneralStatusInterface {
    /**
     * Serialization checks this version number, so it stays 1L; new fields then read as null from
     * older serialized data.
     */
    private static final long serialVersionUID = 1L;
    // The current ambient temperature
    private Double ambient;
    // The target temperature set at the valve
    private Double target;
    // whether the connection is online
    private Boolean isOnline;

    private String status;

    /**
     * Returns a boxed Boolean that may be null, so unboxing it in a condition can throw.
     */
    public Boolean getIsOnline() {
        return isOnline;
    }

    public Double getAmbient() {
        return ambient;
    }

    /**
     * No check is made here; null is stored as-is and means no reading was supplied.
     */
    public void setAmbient(Double ambient) {
        this.ambient = ambient;
    }

    public Double getTarget() {
        return target;
    }

    public void setTarget(Double target) {
        this.target = target;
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
