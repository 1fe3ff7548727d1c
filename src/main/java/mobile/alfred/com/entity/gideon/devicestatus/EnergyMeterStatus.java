/*
 * Holds an energy meter's online flag, status text, current watt value and total_day figure as
 * nullable values, for passing between components under GeneralStatusInterface.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of an energy meter.
 *
 */
public class EnergyMeterStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOnline;
    private String status;
    /**
     * Both figures are Doubles that stay null until set, so unboxing them before a null check
     * throws NullPointerException.
     */
    private Double watt;
    private Double total_day;

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getWatt() {
        return watt;
    }

    public void setWatt(Double watt) {
        this.watt = watt;
    }

    public Double getTotal_day() {
        return total_day;
    }

    public void setTotal_day(Double total_day) {
        this.total_day = total_day;
    }
}
