package mobile.alfred.com.entity.gideon;

import java.io.Serializable;

/**
 * A person or guest with an access code on a smart lock, as listed by the lock's backend
 * ("data" entries: id, type and their attributes). Travels in intents, so it is Serializable.
 */
public class LockStateUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private AttributesLockStateUser attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AttributesLockStateUser getAttributes() {
        return attributes;
    }

    public void setAttributes(AttributesLockStateUser attributes) {
        this.attributes = attributes;
    }
}
