/*
 * Keeps a home alarm's security level, diagnosis status and message, status text and online flag,
 * each null until set and returned as stored.
 */
package mobile.alfred.com.entity.gideon.devicestatus;

import java.io.Serializable;

/**
 * A status object of a home alarm.
 *
 */
public class HomeAlarmStatus implements Serializable, GeneralStatusInterface {
    private static final long serialVersionUID = 1L;

    /**
     * The security level is free text and the class does not limit it to a fixed set of values, so
     * comparing it needs the exact strings the sender uses.
     */
    private String security_level;
    private String diagnosis_status;
    private String diagnosis_message;
    private String status;
    private Boolean isOnline;

    public String getSecurity_level() {
        return security_level;
    }

    public void setSecurity_level(String security_level) {
        this.security_level = security_level;
    }

    public String getDiagnosis_status() {
        return diagnosis_status;
    }

    public void setDiagnosis_status(String diagnosis_status) {
        this.diagnosis_status = diagnosis_status;
    }

    public void setDiagnosis_message(String diagnosis_message) {
        this.diagnosis_message = diagnosis_message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }
}
