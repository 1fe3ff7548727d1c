/*
 * Holds a garage door's status text, online flag and state text as nullable values, passed around
 * as a GeneralStatusInterface.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a garage door.
 *
 */
public class GarageDoorStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    private String status;
    private Boolean isOnline;
    /**
     * Plain text; the class does not restrict it to a fixed set of values.
     */
    private String state;

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
