/*
 * Holds a water heater's mode, on flag, set point with its lower and upper limits, allowed modes,
 * a type string and status text. Values are stored as given, and setSet_point does not check the
 * value against min_set_point or max_set_point, so keeping the set point inside that range is up
 * to the caller. Unlike the other holders here, it has no isOnline field.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

public class WaterHeaterStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String mode;
    private Boolean isOn;
    /**
     * For example, with min 43.0 and max 60.0, setSet_point(70.0) still stores 70.0.
     */
    private Double set_point;
    private Double min_set_point;
    private Double max_set_point;
    /**
     * The allowed modes arrive as one String rather than a list, so any splitting is done by the
     * caller.
     */
    private String modes_allowed;
    private String rheem_type;


    private String status;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Boolean getIsOn() {
        return isOn;
    }

    public void setIsOn(Boolean isOn) {
        this.isOn = isOn;
    }

    public Double getSet_point() {
        return set_point;
    }

    public void setSet_point(Double set_point) {
        this.set_point = set_point;
    }

    public Double getMin_set_point() {
        return min_set_point;
    }

    public void setMin_set_point(Double min_set_point) {
        this.min_set_point = min_set_point;
    }

    public Double getMax_set_point() {
        return max_set_point;
    }

    public void setMax_set_point(Double max_set_point) {
        this.max_set_point = max_set_point;
    }

    public String getModes_allowed() {
        return modes_allowed;
    }

    public void setModes_allowed(String modes_allowed) {
        this.modes_allowed = modes_allowed;
    }

    public String getRheem_type() {
        return rheem_type;
    }

    public void setRheem_type(String rheem_type) {
        this.rheem_type = rheem_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
