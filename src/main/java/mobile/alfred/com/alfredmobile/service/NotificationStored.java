package mobile.alfred.com.alfredmobile.service;

import com.google.api.client.util.Key;

/**
 * A notification the app has shown and keeps in the Container (as JSON under the @Key names
 * "type", "id" and "message") so that later pushes of the same kind can be grouped with it and
 * cancelled by its id.
 */
public class NotificationStored {

    @Key
    private String type;
    @Key
    private int id;
    @Key
    private String message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
