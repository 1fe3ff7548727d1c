/*
 * Stores one trick condition as JSON: its id and type, the trick_condition_id, trick_id and
 * home_id it belongs to, and its parameters as raw JSON text. Chaining setters cover every field,
 * while only json_params and type have getters; the rest are read by name through get().
 */
package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TrickConditionRecord extends GenericJson {

    /**
     * trick_condition_id and id are separate keys, and this class keeps them as independent
     * strings without comparing them.
     */
    @Key("trick_condition_id")
    private String trickConditionId;
    @Key("home_id")
    private String homeId;
    @Key
    private String id;
    /**
     * Held as a String, so the parameters stay serialized JSON text inside a quoted value and are
     * never parsed into objects here.
     */
    @Key("json_params")
    private String jsonParams;
    @Key("trick_id")
    private String trickId;
    @Key
    private String type;

    public TrickConditionRecord setHomeId(String homeId) {
        this.homeId = homeId;
        return this;
    }

    public TrickConditionRecord setId(String id) {
        this.id = id;
        return this;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public TrickConditionRecord setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    public TrickConditionRecord setTrickConditionId(String trickConditionId) {
        this.trickConditionId = trickConditionId;
        return this;
    }

    public TrickConditionRecord setTrickId(String trickId) {
        this.trickId = trickId;
        return this;
    }

    public String getType() {
        return type;
    }

    public TrickConditionRecord setType(String type) {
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
     * Matching is on JSON keys, so set("trick_id", "t1") sets trickId, while set("trickId", "t1")
     * is stored as an unknown key.
     */
    public TrickConditionRecord setField(final String name, final Object value) {
        return (TrickConditionRecord) super.set(name, value);
    }

    /**
     * Casts super.clone(). The copy must be a TrickConditionRecord, or this throws ClassCastException.
     */
    public TrickConditionRecord copy() {
        return (TrickConditionRecord) super.clone();
    }
}
