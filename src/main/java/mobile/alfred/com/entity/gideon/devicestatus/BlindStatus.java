/*
 * Holds a blind's online flag, status text and level as nullable values, set and read through
 * plain accessors and passed around as a GeneralStatusInterface.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a blind.
 *
 */
public class BlindStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private Boolean isOnline;
    private String status;
    /**
     * An Integer, so fractional levels cannot be stored; null means no level was set.
     */
    private Integer level;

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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
