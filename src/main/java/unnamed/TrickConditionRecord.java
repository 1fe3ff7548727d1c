package unnamed;

import com.google.api.client.util.GenericData;

/**
 * Fluent record. Setters store values as given and return this. trickConditionId, trickId and
 * homeId are plain strings; nothing here checks that they refer to anything.
 */
public final class TrickConditionRecord extends bkp {

    @bma(a = "trick_condition_id")
    private String trickConditionId;
    @bma(a = "home_id")
    private String homeId;
    @bma
    private String id;
    /**
     * Raw JSON text. It is neither parsed nor validated here, so malformed content passes through
     * getJsonParams() unchanged.
     */
    @bma(a = "json_params")
    private String jsonParams;
    @bma(a = "trick_id")
    private String trickId;
    @bma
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
    public bkp b() {
        return copy();
    }

    @Override
    public bkp b(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public GenericData c() {
        return copy();
    }

    @Override
    public GenericData c(final String name, final Object value) {
        return setField(name, value);
    }

    @Override
    public Object clone() {
        return copy();
    }

    public TrickConditionRecord setField(final String name, final Object value) {
        return (TrickConditionRecord) super.b(name, value);
    }

    /**
     * Casts super.b(). The copy must be a TrickConditionRecord, or this throws ClassCastException.
     */
    public TrickConditionRecord copy() {
        return (TrickConditionRecord) super.b();
    }
}
