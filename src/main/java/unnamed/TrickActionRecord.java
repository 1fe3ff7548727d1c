/*
 * Stores one trick action as JSON: its own id and type, the trick_id, trick_action_id and home_id
 * it belongs to, and its parameters as JSON text in json_params. Most fields have a getter and a
 * chaining setter, but trick_action_id and trick_id can only be set.
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickActionRecord extends GenericJson {

    @Key
    private String id;
    @Key
    private String type;
    /**
     * json_params is a String holding JSON text, so it is written as a quoted, escaped string
     * rather than a nested object, and callers parse it themselves.
     */
    @Key("json_params")
    private String jsonParams;
    /**
     * trick_action_id is kept apart from id; nothing in this class links or checks the two.
     */
    @Key("trick_action_id")
    private String trickActionId;
    @Key("trick_id")
    private String trickId;
    @Key("home_id")
    private String homeId;

    public String getHomeId() {
        return homeId;
    }

    public TrickActionRecord setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public String getId() {
        return id;
    }

    public TrickActionRecord setId(String id) {
        this.id = id;
        return this;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public TrickActionRecord setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    public TrickActionRecord setTrickActionId(String trickActionId) {
        this.trickActionId = trickActionId;
        return this;
    }

    public TrickActionRecord setTrickId(String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getType() {
        return type;
    }

    public TrickActionRecord setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public GenericJson set(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericJson clone() {
        return copy();
    }

    /**
     * The name must be the JSON key: "json_params" sets jsonParams, while "jsonParams" becomes an
     * unknown key and leaves the field as it was.
     */
    public TrickActionRecord setField(final String name, final Object value) {
        return (TrickActionRecord) super.set(name, value);
    }

    /**
     * Casts super.clone(). The copy must be a TrickActionRecord, or this throws ClassCastException.
     */
    public TrickActionRecord copy() {
        return (TrickActionRecord) super.clone();
    }
}
