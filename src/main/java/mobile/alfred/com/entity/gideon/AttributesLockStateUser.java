package mobile.alfred.com.entity.gideon;

import java.io.Serializable;

/**
 * The attributes of a lock user: name, email, access PIN, creation and update times and, for
 * guests, the start and end of the access (RFC 3339 text as sent by the backend).
 */
public class AttributesLockStateUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String email;
    private String createdAt;
    private String updatedAt;
    private String pin;
    private String start;
    private String end;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
